package com.evtanix.plat.kaihu.confirm;

import com.evtanix.plat.kaihu.fragment.ResultFragment;

/**
 * A result page the confirm screens show in their content area (icon, title, message and one
 * button that closes the screen): the step screens' ResultFragment under the name these screens
 * use; setActivity hands it its screen.
 */
public class BaseFragment extends ResultFragment {
}
