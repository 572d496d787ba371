/*
 * Finishes the hosting activity when the profile page's back button is tapped.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class ProfileBackListener implements View.OnClickListener {

			final ProfilePage outer;
			
			ProfileBackListener(ProfilePage profilePage) {
				outer = profilePage ;
			}

			public void onClick(View view) {
				outer.getActivity().finish();
			}

		}
