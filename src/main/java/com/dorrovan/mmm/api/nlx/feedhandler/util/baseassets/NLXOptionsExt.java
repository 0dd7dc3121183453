/*
 * Empty marker type; a non-null instance makes hasOptions report true.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets;

public class NLXOptionsExt {
}
