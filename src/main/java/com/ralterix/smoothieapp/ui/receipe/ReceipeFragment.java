/*
 * An empty Fragment subclass that adds nothing to Fragment itself.
 */
package com.ralterix.smoothieapp.ui.receipe;

import androidx.fragment.app.Fragment;

public class ReceipeFragment extends Fragment {
}
