package ball;

/**
 * The answer to CloseIconDialog: close the float ball, or keep using it.
 */
public interface CloseListener {
    void onConfirm();

    void onCancel();
}
