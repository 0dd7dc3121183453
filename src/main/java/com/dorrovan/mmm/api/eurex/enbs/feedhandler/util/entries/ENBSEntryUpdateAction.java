/*
 * Maps the update-action characters '1' to '5' to actions through a 256-slot table indexed by the
 * character's code.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.entries;

public enum ENBSEntryUpdateAction {

    New        ('1'),
    Change     ('2'),
    Delete     ('3'),
    DeleteFrom ('4'),
    DeleteThrough    ('5');

    private static final ENBSEntryUpdateAction[] mappings = new ENBSEntryUpdateAction[256];

    static {
        for (int i = 0; i < mappings.length; i++) {
            mappings[i] = null;
        }
        for (ENBSEntryUpdateAction value : ENBSEntryUpdateAction.values()) {
            mappings[value.myChar] = value;
        }
    }

    /**
     * Any char below 256 indexes the table directly, so translate('2') gives Change and
     * translate('A') gives null; higher chars overflow the table and the caught exception also
     * yields null.
     */
    public static ENBSEntryUpdateAction translate(char actionType) {
        try {
            return mappings[actionType];
        } catch (Exception ex) {
            return null;
        }
    }

    public final char myChar;

    private ENBSEntryUpdateAction(char myChar) {
        this.myChar = myChar;
    }
}
