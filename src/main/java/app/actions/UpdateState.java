/*
 * Lists the update phases, from checking through downloading and installing to error.
 */
package app.actions;

/** Фаза обновления для реактивного рендера. */
public enum UpdateState {
    CHECKING, LATEST, FOUND, DOWNLOADING, INSTALLING, ERROR
}
