/*
 * Marker type for model objects; its only contract is being Serializable.
 */
package com.dalrolio.capital.model.barak;

import java.io.Serializable;

public interface BarakModel extends Serializable {
}
