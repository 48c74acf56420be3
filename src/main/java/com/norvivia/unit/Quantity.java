package com.norvivia.unit;

import java.io.Serializable;

/**
 * The standard value is summed as weight when indexing, so implementations return 0 to count for
 * nothing.
 */
public interface Quantity extends Serializable {

	public float getValue();

	/**
	 * Gets the standard scale. This is normally the metric value.
	 * @return
	 */
	public float getStandardValue();
	
	public void setStandardValue(float value);

	public String getUnit();

	public float getScaled(float scale);
	
	public float getStandardScaled(float scale);

	public void scale(float scale);
}
