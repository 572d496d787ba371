package tw.drateria.adwall.widget;

import android.view.View;

class BackClickListener3 implements View.OnClickListener {

			final ProfilePage outer;
			
			BackClickListener3(ProfilePage profilePage) {
				outer = profilePage ;
			}

			public void onClick(View view) {
				outer.getActivity().finish();
			}

		}
