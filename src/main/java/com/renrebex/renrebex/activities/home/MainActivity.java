/*
 * Hosts the home screen. It puts an ExploreFragment into the main frame on creation and swaps
 * fragments in that frame when a bottom navigation item is picked.
 */
package com.renrebex.renrebex.activities.home;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.renrebex.renrebex.R;

import explore.ExploreFragment;

public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemReselectedListener {
    BottomNavigationView bottomNavigationView;
    FrameLayout frameLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        frameLayout=findViewById(R.id.mainFrameLayout);

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFrameLayout, new ExploreFragment());
        transaction.commit();
        bottomNavigationView=findViewById(R.id.bottomNavigationView);
        // Every selection goes through handleNavigation, whose return value decides whether the
        // item is shown as selected.
        bottomNavigationView.setOnItemSelectedListener(item -> handleNavigation(item));

    }


    private boolean handleNavigation(MenuItem item){
        FragmentTransaction transaction;
        switch (item.getItemId()){
            case R.id.studyMaterials:
                // Only this branch adds the replacement to the back stack, under the name "SM", so
                // back returns to the previous fragment. The explore branch replaces without a
                // back-stack entry.
                transaction=getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout,new ExploreFragment()).addToBackStack("SM");
                break;
            case R.id.explore:
                transaction=getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout,new ExploreFragment());
                break;
            default:
                // Items other than the two handled ids leave the frame unchanged but still return
                // true, so they appear selected.
                return true;
        }
        transaction.commit();
        return true;
    }

    @Override
    public void onNavigationItemReselected(MenuItem item) {

    }
}
