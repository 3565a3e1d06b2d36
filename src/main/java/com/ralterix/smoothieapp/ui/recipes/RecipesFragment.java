/*
 * An empty Fragment subclass that adds nothing to Fragment itself.
 */
package com.ralterix.smoothieapp.ui.recipes;

import androidx.fragment.app.Fragment;

public class RecipesFragment extends Fragment {
}
