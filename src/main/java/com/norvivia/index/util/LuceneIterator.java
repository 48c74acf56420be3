package com.norvivia.index.util;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.util.Bits;

/**
 * An iterator over the entire index. Will get the documents by index position, so the index should not be modified during iteration.
 * @param <T>
 */
public abstract class LuceneIterator<T> implements Iterator<T> {

	private IndexReader reader;
	private Bits liveDocs;
	private int i;

	public LuceneIterator(IndexReader reader) {
		this.reader = reader;
		liveDocs = MultiFields.getLiveDocs(reader);
		// Starts at -1 so the first moveToNext lands on the first live document.
		i = -1;
		moveToNext();
	}

	/**
	 * i always points at the next document to return, or at maxDoc once the documents are
	 * exhausted.
	 */
	@Override
	public boolean hasNext() {
		if (i<reader.maxDoc()) {
			return true;
		}
		return false;
	}
	
	private void moveToNext() {
		i++;
		if (liveDocs == null) {
			return;
		}
		while (i < reader.maxDoc() && !liveDocs.get(i)) {
			i++;
		}
	}

	@Override
	public T next() {
	    Document doc;
		try {
			// Reads before advancing, because moveToNext changes i.
			doc = reader.document(i);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		moveToNext();
		return convert(doc);
	}

	/**
	 * Convert a recipe document into a useful object.
	 * @param doc
	 * @return
	 */
	protected abstract T convert(Document doc);

}
