// Stand-in for Geyser: the API of the Bedrock bridge (which players are Bedrock, sending them native forms).
package org.geysermc.geyser.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.impl.CustomFormImpl;
import org.jetbrains.annotations.Nullable;

public final class GeyserApi {
    private static final GeyserApi INSTANCE = new GeyserApi();

    private final Map<UUID, Deque<Form>> bedrockPlayers = new HashMap<>();

    private GeyserApi() {}

    public static GeyserApi api() {
        return INSTANCE;
    }

    public synchronized boolean isBedrockPlayer(UUID uuid) {
        return bedrockPlayers.containsKey(uuid);
    }

    /** Shows the form to a connected Bedrock player; false when the player isn't one. */
    public synchronized boolean sendForm(UUID uuid, Form form) {
        Deque<Form> forms = bedrockPlayers.get(uuid);
        if (forms == null) return false;
        // Only queued here for pendingForm; real Geyser sends the form to the client.
        forms.addLast(form);
        if (form instanceof CustomFormImpl custom) custom.onAnswered(() -> removeForm(uuid, form));
        return true;
    }

    private synchronized void removeForm(UUID uuid, Form form) {
        Deque<Form> forms = bedrockPlayers.get(uuid);
        if (forms != null) forms.remove(form);
    }

    /** Host side: a Bedrock client joins through Geyser with this UUID. */
    public synchronized void connect(UUID uuid) {
        bedrockPlayers.putIfAbsent(uuid, new ArrayDeque<>());
    }

    /** Host side: the Bedrock client leaves; its unanswered forms are dropped. */
    public synchronized void disconnect(UUID uuid) {
        bedrockPlayers.remove(uuid);
    }

    /** Host side: the newest unanswered custom form shown to the player, or null; answer it with respond(values) or close(). */
    public synchronized @Nullable CustomForm pendingForm(UUID uuid) {
        Deque<Form> forms = bedrockPlayers.get(uuid);
        if (forms == null) return null;
        for (var it = forms.descendingIterator(); it.hasNext(); ) {
            if (it.next() instanceof CustomForm custom) return custom;
        }
        return null;
    }
}
