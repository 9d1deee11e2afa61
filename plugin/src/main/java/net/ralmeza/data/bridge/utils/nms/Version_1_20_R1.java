/*
 * Subclass adding nothing: passes PD to ItemStackSerializer and inherits its Base64 encoding.
 */
package net.ralmeza.data.bridge.utils.nms;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.utils.ItemStackSerializer;

public class Version_1_20_R1 extends ItemStackSerializer {
	public Version_1_20_R1(PD pd) {
		super(pd);
	}
}
