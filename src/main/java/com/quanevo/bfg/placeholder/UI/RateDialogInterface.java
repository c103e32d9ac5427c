package com.quanevo.bfg.placeholder.UI;

/**
 * A store's rate prompt, as RateDialogFactory picks it for the current store. startRateDialog
 * opens the prompt from the game.
 */
public interface RateDialogInterface {
    void startRateDialog();
}
