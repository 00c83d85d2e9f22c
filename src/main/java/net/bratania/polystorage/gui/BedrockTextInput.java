package net.bratania.polystorage.gui;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.bratania.polystorage.PolyStorage;
import net.bratania.polystorage.access.BedrockPlayers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Native Bedrock text forms via Geyser's Cumulus API, used in place of the anvil
 * name prompts. Every Geyser class is resolved reflectively so the mod runs
 * without Geyser. If anything is missing or throws, open() reports false and
 * callers keep their anvil fallback.
 */
public final class BedrockTextInput {

    // Resolved once in the static initializer; null when Geyser is absent.
    // The toggle pair is optional and may be null on its own.
    private static final Method GEYSER_API;
    private static final Method SEND_FORM;
    private static final Method CUSTOM_FORM_BUILDER;
    private static final Method BUILDER_TITLE;
    private static final Method BUILDER_INPUT;
    private static final Method BUILDER_TOGGLE;
    private static final Method RESPONSE_AS_TOGGLE;
    private static final Method BUILDER_VALID_HANDLER;
    private static final Method BUILDER_CLOSED_HANDLER;
    private static final Method BUILDER_BUILD;
    private static final Method RESPONSE_AS_INPUT;
    private static final boolean AVAILABLE;
    /**
     * Set after the first send failure and never cleared, so every later open() returns false for
     * the rest of the run.
     */
    private static volatile boolean broken;

    static {
        // Resolve the whole chain and assign every method at once: any lookup
        // failure leaves AVAILABLE false and calling code entirely on the anvil path.
        Method api = null, send = null, builder = null, title = null, input = null,
                validHandler = null, closedHandler = null, build = null, responseInput = null;
        // Resolved in a second group after the core chain, so a Geyser without toggles still
        // serves plain text forms.
        Method toggle = null, responseToggle = null;
        try {
            Class<?> geyserApi = Class.forName("org.geysermc.geyser.api.GeyserApi");
            Class<?> form = Class.forName("org.geysermc.cumulus.form.Form");
            Class<?> customForm = Class.forName("org.geysermc.cumulus.form.CustomForm");
            Class<?> formBuilder = Class.forName("org.geysermc.cumulus.form.util.FormBuilder");
            Class<?> customFormBuilder = Class.forName("org.geysermc.cumulus.form.CustomForm$Builder");
            Class<?> customResponse = Class.forName("org.geysermc.cumulus.response.CustomFormResponse");

            api = geyserApi.getMethod("api");
            send = geyserApi.getMethod("sendForm", UUID.class, form);
            builder = customForm.getMethod("builder");
            title = formBuilder.getMethod("title", String.class);
            input = customFormBuilder.getMethod("input", String.class, String.class, String.class);
            validHandler = formBuilder.getMethod("validResultHandler", Consumer.class);
            closedHandler = formBuilder.getMethod("closedOrInvalidResultHandler", Runnable.class);
            build = formBuilder.getMethod("build");
            responseInput = customResponse.getMethod("asInput", int.class);
        } catch (Throwable ignored) {
            api = null; // Geyser absent or API shape changed: anvil path is correct
        }
        if (api != null) {
            // Toggles are optional: resolved as their own group, so they are
            // either both present or both null.
            try {
                // Looked up again because the first block's class locals are out of scope here.
                Class<?> customFormBuilder = Class.forName("org.geysermc.cumulus.form.CustomForm$Builder");
                Class<?> customResponse = Class.forName("org.geysermc.cumulus.response.CustomFormResponse");
                toggle = customFormBuilder.getMethod("toggle", String.class, boolean.class);
                responseToggle = customResponse.getMethod("asToggle", int.class);
            } catch (Throwable ignored) {
                toggle = null;
                responseToggle = null;
            }
        }
        GEYSER_API = api;
        // The first try can fail after assigning some locals; gating on api throws those away so
        // the core methods are all set or all null.
        SEND_FORM = api == null ? null : send;
        CUSTOM_FORM_BUILDER = api == null ? null : builder;
        BUILDER_TITLE = api == null ? null : title;
        BUILDER_INPUT = api == null ? null : input;
        BUILDER_TOGGLE = toggle;
        RESPONSE_AS_TOGGLE = responseToggle;
        BUILDER_VALID_HANDLER = api == null ? null : validHandler;
        BUILDER_CLOSED_HANDLER = api == null ? null : closedHandler;
        BUILDER_BUILD = api == null ? null : build;
        RESPONSE_AS_INPUT = api == null ? null : responseInput;
        AVAILABLE = api != null;
        if (AVAILABLE) {
            PolyStorage.LOGGER.info("Geyser forms available - Bedrock players get native text input");
        }
    }

    private BedrockTextInput() {
    }

    /**
     * Shows a single-line text form. Callbacks run on the server thread; the
     * player may have disconnected by then. Returns false without calling any
     * callback when the form cannot be shown (caller keeps its anvil
     * fallback).
     */
    public static boolean open(ServerPlayer player, String title, String label, String defaultValue,
                               Consumer<String> onSubmit, Runnable onCancel) {
        // A null toggle label means no toggle component is added or read, and the toggle value
        // passed to the BiConsumer is dropped.
        return open(player, title, label, defaultValue, null,
                (text, toggle) -> onSubmit.accept(text), onCancel);
    }

    /**
     * Shows a form with one text field and an optional toggle. toggleLabel null
     * mirrors the single-field overload exactly (1 component read, no toggle).
     * onSubmit fires with the typed text and the toggle state. Returns
     * false - calling no callback - when forms are unavailable or - when a
     * toggle is asked for - when Geyser's toggle methods were unresolvable.
     */
    public static boolean open(ServerPlayer player, String title, String label, String defaultValue,
                               String toggleLabel, BiConsumer<String, Boolean> onSubmit, Runnable onCancel) {
        // Cheapest checks first; a non-Bedrock player always gets false and stays on the anvil.
        if (!AVAILABLE || broken || !BedrockPlayers.isBedrock(player.getUUID())) {
            return false;
        }
        // A requested toggle that cannot be built returns false without marking forms broken, so
        // text-only forms keep working.
        if (toggleLabel != null && (BUILDER_TOGGLE == null || RESPONSE_AS_TOGGLE == null)) {
            return false;
        }
        // The server is captured so both handlers can be handed back to the server thread with
        // execute().
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return false;
        }
        final boolean wantToggle = toggleLabel != null;
        try {
            Object instance = GEYSER_API.invoke(null);
            // A null API instance reports false but does not set broken.
            if (instance == null) {
                return false;
            }
            // Builders are held as Object and chained through invoke().
            Object customFormBuilder = CUSTOM_FORM_BUILDER.invoke(null);
            Object next = BUILDER_TITLE.invoke(customFormBuilder, title);
            // The same value goes to both trailing string arguments; null becomes "" in both.
            next = BUILDER_INPUT.invoke(next, label,
                    defaultValue == null ? "" : defaultValue,
                    defaultValue == null ? "" : defaultValue);
            if (wantToggle) {
                // The toggle always starts off.
                next = BUILDER_TOGGLE.invoke(next, toggleLabel, false);
            }
            Consumer<Object> onValid = response -> {
                String rawInput;
                boolean toggled = false;
                try {
                    // Component indexes follow builder order: input is 0, toggle is 1. Adding a
                    // component before them shifts both indexes.
                    Object inputResponse = RESPONSE_AS_INPUT.invoke(response, 0);
                    // A null input response reads as the empty string.
                    rawInput = inputResponse == null ? "" : inputResponse.toString();
                    if (wantToggle) {
                        Object toggleResponse = RESPONSE_AS_TOGGLE.invoke(response, 1);
                        // Anything other than Boolean.TRUE, including null, counts as off.
                        toggled = Boolean.TRUE.equals(toggleResponse);
                    }
                } catch (Throwable failure) {
                    PolyStorage.LOGGER.warn("Could not read Bedrock form input; treating as cancelled", failure);
                    server.execute(onCancel);
                    return;
                }
                // Copied into finals for the lambda passed to execute().
                final String text = rawInput;
                final boolean toggle = toggled;
                server.execute(() -> onSubmit.accept(text, toggle));
            };
            // Closing the form and an invalid result both end in onCancel.
            Runnable onClosed = () -> server.execute(onCancel);
            next = BUILDER_VALID_HANDLER.invoke(next, onValid);
            next = BUILDER_CLOSED_HANDLER.invoke(next, onClosed);
            Object form = BUILDER_BUILD.invoke(next);
            // Only a Boolean.TRUE result counts as shown; any other result returns false without
            // setting broken.
            return Boolean.TRUE.equals(SEND_FORM.invoke(instance, player.getUUID(), form));
        } catch (Throwable failure) {
            // Any failure disables forms for the rest of the run; callers fall
            // back to the anvil screens.
            broken = true;
            PolyStorage.LOGGER.warn("Geyser form send failed; disabling Bedrock forms (falling back to the anvil screens)", failure);
            return false;
        }
    }
}
