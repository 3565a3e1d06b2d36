/*
 * An empty Fragment subclass that adds nothing to Fragment itself.
 */
package com.ralterix.smoothieapp.ui.categoryrecipes;

import androidx.fragment.app.Fragment;

public class CategoryRecipesFragment extends Fragment {
}
