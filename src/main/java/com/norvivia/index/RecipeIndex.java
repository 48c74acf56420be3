/*
 * Stores recipes in a Lucene index on disk and reads them back. The constructor opens either a
 * reader alone (read-only) or an IndexWriter. add fills one reused Document with the URL, the name
 * and two fields per ingredient, writes it, and drops the cached reader and searcher. getReader
 * and getSearcher then reopen lazily from the writer, so later reads see uncommitted additions;
 * URL listing, both iterators, size and search all go through that reader.
 */
package com.norvivia.index;

import com.norvivia.Configuration;
import com.norvivia.Ingredient;
import com.norvivia.IngredientParser;
import com.norvivia.Recipe;
import com.norvivia.index.util.LuceneIterator;
import com.norvivia.unit.Quantity;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;

/**
 * A Lucene search index of recipe documents. Supports read-only and modification modes.
 */
public class RecipeIndex implements Closeable, Iterable<Recipe> {
	
	/**
	 * Field names used both when writing documents and when reading them back; subclasses share
	 * them through protected access.
	 */
	protected static final String NAME = "name";
	protected static final String INGREDIENT = "ingredient";
	protected static final String INGREDIENT_DESC = "ingredient_desc";
	protected static final String URL = "url";
	
	private Directory directory;
	/**
	 * Cached reader; null means getReader must reopen it. In read-only mode, open sets it once.
	 */
	private IndexReader _reader = null;
	private IndexSearcher _searcher = null;
	/**
	 * Null in read-only mode; save and close check for that, while add and delete call it
	 * directly.
	 */
	private IndexWriter iwriter;
	
	/**
	 * One Document reused by every add call, so calls to add must not overlap.
	 */
	protected Document doc = new Document();
	/**
	 * The URL is indexed as one untokenized term and stored; the name is analyzed and stored.
	 */
	private StringField urlField = new StringField(URL, "", Field.Store.YES);
	private TextField nameField = new TextField(NAME, "", Field.Store.YES);
	
	public RecipeIndex() {
		this(true);
	}
	
	/**
	 * Takes the index directory from the configuration's index setting.
	 */
	public RecipeIndex(boolean readonly) {
		this(new File(Configuration.get().index()), readonly);
	}
	
	/**
	 * Creates an index
	 * @param file the index directory
	 * @param readonly whether the index is opened without a writer
	 */
	public RecipeIndex(File file, boolean readonly) {
	    try {
			// Creates any missing directory levels; an existing directory is left as is.
			file.mkdirs();
			this.directory = FSDirectory.open(file.toPath());
			// In read-only mode this throws when the directory holds no index yet, which surfaces
			// as UncheckedIOException.
			open(readonly);

		    // The two fields are attached once; each add only replaces their values.
		    doc.add(urlField);
		    doc.add(nameField);

	    } catch (IOException e) {
	    	throw new UncheckedIOException(e);
	    }
	}
	
	/**
	 * Adds a recipe to the index, filling the fields of the shared document doc.
	 * @param recipe
	 */
	public void add(Recipe recipe) {
		urlField.setStringValue(recipe.getUrl());
		nameField.setStringValue(recipe.getName());
	    		
		// Because doc is reused, the previous recipe's ingredient fields must be removed first, or
		// they would pile up across calls.
		doc.removeFields(INGREDIENT);
		doc.removeFields(INGREDIENT_DESC);
		
		//Calculate the total weight. If any quantity is missing, the ingredient doesn't count towards weight;
		float totWeight = 0.0f;
    	// ToTaste adds 0 here, NoQuantity adds its standard value, and RealQuantity adds its
    	// standard value or, when that is 0, its raw amount.
    	for (Ingredient ingr : recipe.getIngredients()) {
    		Quantity qty = ingr.getQuantity();
    		if (qty != null) {
    			//Just use the total amount of each ingredient as the weight, no need for individual weights
    			totWeight += qty.getStandardValue();
    		}
    	}
		
    	for (Ingredient ingr : recipe.getIngredients()) {
    		TextField ingrField = getIngrField(ingr);
    		Quantity qty = ingr.getQuantity();
    		// Example: quantities of 50 and 150 give a total of 200 and boosts of 1.25 and 1.75.
    		// When every quantity is null or the total is not positive, every boost is 1.0.
    		if (qty != null && totWeight > 0) {
    			//Add 1 so no value is underemphasized. If there's 30g of eggs and 120g of something else, Then boosts are 1.2 and 1.8
    			ingrField.setBoost(1.0f + qty.getStandardValue()/totWeight);
    		} else {
    			ingrField.setBoost(1.0f);
    		}
    		// Each ingredient adds its two fields in the same order, so the n-th INGREDIENT value
    		// and the n-th INGREDIENT_DESC value belong to the same ingredient.
    		doc.add(ingrField);
    		doc.add(getIngrDescField(ingr));
    	}
		
		// The writer reads the field values during addDocument, so the next add call changing them
		// does not alter this document.
		add(doc);
	}

	/**
	 * Indexed and stored, so baseIngredientIterator can read the descriptions back.
	 */
	private TextField getIngrField(Ingredient ingr) {
		//Just use the description and ignore the quantity fields.
		return new TextField(INGREDIENT, ingr.getDescription(), Field.Store.YES);
	}
	
	/**
	 * Stored only, not indexed: docToRecipe parses this full text back into an Ingredient.
	 */
	private StoredField getIngrDescField(Ingredient ingr) {
		return new StoredField(INGREDIENT_DESC, ingr.getFullDescription());
	}
	
	protected void add(Document doc) {
	    try {
			iwriter.addDocument(doc);
			// Closes the cached reader and drops it and the searcher, so the next read reopens from
			// the writer and sees this document.
			if (_reader != null) {
				_reader.close();
			}
			_reader = null;
			_searcher = null;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}
	
	public Collection<String> getAllUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		getAllUrls(urls);
		return urls;
	}
	
	/**
	 * Walks every document slot up to maxDoc. A null liveDocs means there are no deletions;
	 * otherwise deleted slots are skipped. A document that fails to load is printed and left out
	 * rather than stopping the walk.
	 */
	public void getAllUrls(Collection<String> urls) {
		IndexReader reader = getReader();
		Bits liveDocs = MultiFields.getLiveDocs(reader);
		for (int i=0; i<reader.maxDoc(); i++) {
			if (liveDocs == null || liveDocs.get(i)) {
			    Document doc;
				try {
					doc = reader.document(i);
					urls.add(doc.get(URL));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Iterator<Recipe> iterator() {
		// One parser serves the whole iteration. The iterator holds the current reader, which add
		// closes, so adding documents while iterating breaks it.
		final IngredientParser parser = new IngredientParser();
		return new LuceneIterator<Recipe>(getReader()) {
			@Override
			protected Recipe convert(Document doc) {
				return docToRecipe(parser, doc);
			}
		};
	}

	public Iterator<Collection<String>> baseIngredientIterator() {
		return new LuceneIterator<Collection<String>>(getReader()) {
			@Override
			protected Collection<String> convert(Document doc) {
				// Returns the stored ingredient descriptions as written, not the analyzed tokens
				// that search matches on.
				return Arrays.asList(doc.getValues(INGREDIENT));
			}
		};
	}

	public List<Recipe> search(Collection<String> ingredients, Collection<String> exclude) {
		// Any listed ingredient may match and raises the score, and any excluded one removes the
		// recipe. With no ingredients the query holds only MUST_NOT clauses, which match nothing
		// in Lucene.
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		for (String ing : ingredients) {
			// TermQuery does not analyze its text, so each term must already be in the form the
			// English analyzer indexed (lower-cased and stemmed).
			builder.add(new TermQuery(new Term(INGREDIENT, ing)), BooleanClause.Occur.SHOULD);
		}
		if (exclude != null) {
			for (String ing : exclude) {
				builder.add(new TermQuery(new Term(INGREDIENT, ing)), BooleanClause.Occur.MUST_NOT);
			}
		}
		try {
			// Only the 10 best-scoring recipes are returned.
			TopDocs search = getSearcher().search(builder.build(), 10);
			IndexReader reader = getReader();
			ArrayList<Recipe> recipes = new ArrayList<Recipe>(search.totalHits);
			IngredientParser parser = new IngredientParser();
			for (ScoreDoc sdoc : search.scoreDocs) {
				recipes.add(docToRecipe(parser, reader.document(sdoc.doc)));
			}
			return recipes;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public int size() {
		IndexReader ireader = getReader();
		// numDocs leaves out deleted documents; without deletions it equals maxDoc.
		if (ireader.hasDeletions()) {
			return ireader.numDocs();
		} else {
			return ireader.maxDoc();
		}
	}

	protected Analyzer getAnalyzer() {
	    // Used only for the writer, so it decides how NAME and INGREDIENT text is tokenized; a
	    // subclass can supply another.
	    return new EnglishAnalyzer();
	}
	
	protected void open(boolean readonly) throws IOException {
		if (readonly) {
		    iwriter = null;
		    _reader = DirectoryReader.open(directory);
		} else {
		    Analyzer analyzer = getAnalyzer();
		    IndexWriterConfig config = new IndexWriterConfig(analyzer);
		    // Creates the index when the directory holds none, otherwise appends to it.
		    config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		    iwriter = new IndexWriter(directory, config);
		}
	}
		
	/**
	 * Commits added and deleted documents to disk; does nothing in read-only mode.
	 */
	public void save() {
		if (iwriter != null) {
			try {
				iwriter.commit();
			} catch (IOException e) {
				throw new RuntimeException();
			}
		}
	}
	
	protected IndexReader getReader() {
		if (_reader == null) {
			try {
				// Near-real-time reader opened from the writer, seeing its uncommitted changes
				// with deletes applied; it stays cached until add clears it.
				_reader = DirectoryReader.open(iwriter, true, true);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return _reader;
	}
	
	protected IndexSearcher getSearcher() {
	    if (_searcher == null) {
	        // Built on whatever reader is cached, so it is dropped together with that reader.
	        _searcher = new IndexSearcher(getReader());
	    }
	    return _searcher;
	}
	
	@Override
	public void close() throws IOException {
	    if (iwriter != null) {
	        // The reader taken from the writer is closed before the writer itself.
	        if (_reader != null) {
	            _reader.close();
	        }
	        iwriter.close();
	        _reader = null;
	    } else if (_reader != null) {
	        _reader.close();
	    }
	    _searcher = null;
	}
	
	protected void delete(Query query) throws IOException {
	    // Unlike add, this leaves the cached reader and searcher in place, so reads keep seeing
	    // the deleted documents until the next add reopens them.
	    iwriter.deleteDocuments(query);
	}
	
	private Recipe docToRecipe(IngredientParser parser, Document doc) {
		// Rebuilds only the URL, the name and the parsed full descriptions; the INGREDIENT values
		// are not read back, and quantities come from the parser.
		Recipe recipe = new Recipe(doc.get(URL));
		recipe.setName(doc.get(NAME));
		String[] ingrVals = doc.getValues(INGREDIENT_DESC);
		ArrayList<Ingredient> ingrs = new ArrayList<Ingredient>(ingrVals.length);
		for (String ingr : ingrVals) {
			ingrs.add(parser.parse(ingr));
		}
		recipe.setIngredients(ingrs);
		return recipe;
	}
}
