/*
 * Hosts one of seven fragments in a single container, picked by the integer "data" extra of the
 * starting intent, under a toolbar whose menu button opens a sliding menu. onCreate stores the
 * saved state, sets the layout and calls init. init builds the menu with CommonUtils and wires the
 * toolbar button back to onClick. It then adds the fragment only on a fresh start, and finally
 * passes the menu to SideBarFunction.
 */
package com.pelretor.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.fragments.Affiliated;
import com.pelretor.fragments.Network;
import com.pelretor.fragments.NotAffiliated;
import com.pelretor.fragments.PayoutHistory;
import com.pelretor.fragments.Tasks;
import com.pelretor.fragments.Transactions;
import com.pelretor.fragments.Wallet;
import com.pelretor.utils.CommonUtils;
import com.pelretor.utils.SideBarFunction;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class AffliatePrograms extends AppCompatActivity implements View.OnClickListener{

    /**
     * Only the toolbar's menu icon is registered with this listener, and its click slides the menu
     * open.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.tool_menu:
                menu.showMenu();
                break;
        }
    }

    /**
     * menu is built in init and later handed to SideBarFunction; saveBundle keeps onCreate's saved
     * state so init can tell a fresh start from a recreation.
     */
    SlidingMenu menu;
    Toolbar mToolbar;
    Bundle saveBundle;
    TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.saveBundle = savedInstanceState;
        setContentView(R.layout.activity_affiliate_programs);
        init();
    }

    private void init() {
        // find the slidingmenu
        menu = CommonUtils.setSlidingMenu(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Child views are looked up from the toolbar's root view; the logo is hidden and the text
        // title is shown in its place.
        View view = mToolbar.getRootView();

        ImageView menubutton = (ImageView) view.findViewById(R.id.tool_menu);
        ImageView logo = (ImageView) view.findViewById(R.id.title_image);
        title = (TextView) view.findViewById(R.id.title_text);
        logo.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        menubutton.setOnClickListener(this);

        // When the "data" extra is absent it defaults to 0, which shows NotAffiliated. A recreated
        // screen keeps the fragment that the system restores.
        if (saveBundle == null)
            switchFragment(getIntent().getIntExtra("data",0));

        new SideBarFunction(menu,AffliatePrograms.this);
    }

    /**
     * Adds, rather than replaces, one fragment in fragment_container for pos 0 to 6; for example
     * pos 3 adds Transactions. Any other value adds nothing, and the container stays empty.
     */
    private void switchFragment(int pos) {
        if (pos == 1) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new Tasks()).commit();
        } else if (pos == 2) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new Wallet()).commit();
        } else if (pos == 3) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new Transactions()).commit();
        } else if (pos == 4) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new PayoutHistory()).commit();
        } else if (pos == 5) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new Network()).commit();
        } else if (pos == 6) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new Affiliated()).commit();
        }else if(pos == 0){
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,new NotAffiliated()).commit();
        }
    }
}
