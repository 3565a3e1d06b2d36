package com.ralterix.smoothieapp.ui.premium;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class PremiumFragment extends Fragment {

    /** Goes back to the screen the premium screen was opened from. */
    public void closePremium() {
        NavHostFragment.findNavController(this).popBackStack();
    }
}
