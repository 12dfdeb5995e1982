/*
 * A page that a host validates first and then saves into shared form data.
 */
package app.ui;

public interface FormPage {
    void save();
    Boolean validate();
}
