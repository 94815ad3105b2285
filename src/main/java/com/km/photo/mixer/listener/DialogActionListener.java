/*
 * Callback that receives a TextObject after it has been removed.
 */
package com.km.photo.mixer.listener;

import com.km.photo.mixer.photomirror.TextObject;

public interface DialogActionListener {
	void onTextRemoved(TextObject object);
}
