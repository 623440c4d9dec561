/*
 * Callbacks an ad container uses to report a tapped ad or a failed ad load.
 */
package com.lanraren.advertising.ui;

import com.lanraren.advertising.data.FATAdDefinition;

public interface AdContainerListener {

    public void onAdTapped(FATAdDefinition tappedAdDefinition);

    public void onAdFailed();
}
