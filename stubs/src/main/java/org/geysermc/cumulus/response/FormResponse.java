// Stand-in for Geyser Cumulus: a player's answer to a form.
package org.geysermc.cumulus.response;

public interface FormResponse {
}
