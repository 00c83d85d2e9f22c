// Stand-in for sgui (server-side GUI library): a builder of GUI elements.
package eu.pb4.sgui.api.elements;

public interface GuiElementBuilderInterface<T extends GuiElementBuilderInterface<T>> {
    T setCallback(GuiElementInterface.ClickCallback callback);

    GuiElementInterface build();
}
