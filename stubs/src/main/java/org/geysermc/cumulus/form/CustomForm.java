// Stand-in for Geyser Cumulus: a Bedrock form of input fields and toggles.
package org.geysermc.cumulus.form;

import java.util.List;

import org.geysermc.cumulus.form.impl.CustomFormImpl;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;

public interface CustomForm extends Form {
    static Builder builder() {
        return new CustomFormImpl.BuilderImpl();
    }

    /** The components in order. */
    List<Entry> content();

    /** Host side: the player submits one value per component (String for inputs, Boolean for toggles); wrong values count as invalid. */
    void respond(List<?> values);

    /** A component: kind is "input" or "toggle"; defaultValue is a String or Boolean. */
    record Entry(String kind, String text, String placeholder, Object defaultValue) {
    }

    interface Builder extends FormBuilder<Builder, CustomForm, CustomFormResponse> {
        Builder input(String text, String placeholder, String defaultText);

        default Builder input(String text, String placeholder) {
            return input(text, placeholder, "");
        }

        default Builder input(String text) {
            return input(text, "", "");
        }

        Builder toggle(String text, boolean defaultValue);

        default Builder toggle(String text) {
            return toggle(text, false);
        }
    }
}
