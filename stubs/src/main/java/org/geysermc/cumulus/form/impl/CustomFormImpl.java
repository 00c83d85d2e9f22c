// Stand-in for Geyser Cumulus: the custom form and its builder; answering runs the matching result handler once.
package org.geysermc.cumulus.form.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.response.CustomFormResponse;

public final class CustomFormImpl implements CustomForm {
    private final String title;
    private final List<Entry> content;
    private final Consumer<CustomFormResponse> validHandler;
    private final Runnable closedOrInvalidHandler;
    private Runnable onAnswered = () -> {};
    private boolean answered;

    private CustomFormImpl(String title, List<Entry> content, Consumer<CustomFormResponse> validHandler, Runnable closedOrInvalidHandler) {
        this.title = title;
        this.content = List.copyOf(content);
        this.validHandler = validHandler;
        this.closedOrInvalidHandler = closedOrInvalidHandler;
    }

    /** Called by the Geyser stand-in once the form is answered, to drop it from the player's pending forms. */
    public void onAnswered(Runnable callback) {
        this.onAnswered = callback;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public List<Entry> content() {
        return content;
    }

    private boolean finish() {
        if (answered) return false;
        answered = true;
        onAnswered.run();
        return true;
    }

    @Override
    public void respond(List<?> values) {
        if (!finish()) throw new IllegalStateException("Form was already answered");
        boolean valid = values.size() == content.size();
        for (int i = 0; valid && i < values.size(); i++) {
            Object value = values.get(i);
            // Only input and toggle exist in this stub; Cumulus also has labels, dropdowns,
            // sliders and step sliders.
            valid = switch (content.get(i).kind()) {
                case "input" -> value instanceof String;
                case "toggle" -> value instanceof Boolean;
                default -> false;
            };
        }
        if (valid) validHandler.accept(new CustomFormResponse(values));
        else closedOrInvalidHandler.run();
    }

    @Override
    public void close() {
        if (!finish()) throw new IllegalStateException("Form was already answered");
        closedOrInvalidHandler.run();
    }

    public static final class BuilderImpl implements CustomForm.Builder {
        private String title = "";
        private final List<Entry> content = new ArrayList<>();
        private Consumer<CustomFormResponse> validHandler = response -> {};
        private Runnable closedOrInvalidHandler = () -> {};

        @Override
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder input(String text, String placeholder, String defaultText) {
            content.add(new Entry("input", text, placeholder, defaultText));
            return this;
        }

        @Override
        public Builder toggle(String text, boolean defaultValue) {
            content.add(new Entry("toggle", text, "", defaultValue));
            return this;
        }

        @Override
        public Builder validResultHandler(Consumer<CustomFormResponse> handler) {
            this.validHandler = handler;
            return this;
        }

        @Override
        public Builder closedOrInvalidResultHandler(Runnable handler) {
            this.closedOrInvalidHandler = handler;
            return this;
        }

        @Override
        public CustomForm build() {
            return new CustomFormImpl(title, content, validHandler, closedOrInvalidHandler);
        }
    }
}
