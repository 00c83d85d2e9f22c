// Stand-in for Geyser Cumulus: a native Bedrock form sent to a player.
package org.geysermc.cumulus.form;

public interface Form {
    String title();

    /** Host side: the player closed the form without answering. */
    void close();
}
