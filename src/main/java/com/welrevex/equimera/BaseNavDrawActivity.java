package com.welrevex.equimera;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.welrevex.equimera.adapter.NavDrawAdapter;
import com.welrevex.equimera.model.ItemNavdraw;

import java.util.ArrayList;

/**
 * Lint RTL warning suppressed because the home button opens the drawer by Gravity.RIGHT, not END.
 */
@SuppressLint("RtlHardcoded")
public abstract class BaseNavDrawActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Navigation drawer
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView listview;
    public NavDrawAdapter navDrawAdapter;
    private int itemMenuSeleccionado;

    private FrameLayout navdrawBtn;
    private ImageView btnFloat;
    public RelativeLayout bottomMenuContainer;
    public LinearLayout bottomMenu;

    private TextView btnNuevoCliente, btnNuevoCobro, btnNuevoServicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All drawer screens share activity_main, and every view looked up below lives in it.
        setContentView(R.layout.activity_main);
        itemMenuSeleccionado = 0;

        // reusable nav drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listview = (ListView) findViewById(R.id.lista_drawer);

        // reusable action bar
        navdrawBtn = (FrameLayout) findViewById(R.id.navdraw_btn);

        // reusable float buttom
        btnFloat = (ImageView) findViewById(R.id.main_btn_flotante);
        bottomMenuContainer = (RelativeLayout) findViewById(R.id.main_bottomMenu_container);
        bottomMenu = (LinearLayout) findViewById(R.id.main_bottomMenu);
        btnNuevoCliente = (TextView) findViewById(R.id.main_bottomMenu_btn_nuevoCliente);
        btnNuevoServicio = (TextView) findViewById(R.id.main_bottomMenu_btn_nuevoServicio);
        btnNuevoCobro = (TextView) findViewById(R.id.main_bottomMenu_btn_nuevoCobro);

        // botones
        btnFloat.setOnClickListener(this);
        bottomMenuContainer.setOnClickListener(this);
        btnNuevoCliente.setOnClickListener(this);
        btnNuevoCobro.setOnClickListener(this);
        btnNuevoServicio.setOnClickListener(this);

        // Starting state is "closed": container GONE and menu INVISIBLE. bottomMenu() treats a
        // GONE container as closed.
        bottomMenuContainer.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.INVISIBLE);

        navdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(listview))
                    drawerLayout.closeDrawer(listview);
                else drawerLayout.openDrawer(listview);
            }
        });

        /**
         * Ojo usar ids siempre consecutivos
         */
        ArrayList<ItemNavdraw> itemsNavdraw = new ArrayList<ItemNavdraw>();
        // List order is the position later passed to itemSelected: 0 inicio, 1 clientes, 2 perfil,
        // 3 ver_demo, 4 cerrar_sesion.
        itemsNavdraw.add(new ItemNavdraw(getResources().getString(R.string.inicio)));
        itemsNavdraw.add(new ItemNavdraw(getResources().getString(R.string.clientes)));
        itemsNavdraw.add(new ItemNavdraw(getResources().getString(R.string.perfil)));
        itemsNavdraw.add(new ItemNavdraw(getResources().getString(R.string.ver_demo)));
        itemsNavdraw.add(new ItemNavdraw(getResources().getString(R.string.cerrar_sesion)));

        navDrawAdapter = new NavDrawAdapter(this, itemsNavdraw, 1);
        listview.setAdapter(navDrawAdapter);
        listview.setOnItemClickListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.app_name, R.string.app_name) {

                    // The floating button becomes visible as the slide-in starts, so it is seen
                    // moving into place.
                    public void onDrawerClosed(View view) {
                        ActivityCompat.invalidateOptionsMenu(BaseNavDrawActivity.this);
                        YoYo.with(Techniques.SlideInUp).duration(300).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                btnFloat.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).playOn(btnFloat);

                    }

                    // The floating button is hidden only when the slide-out ends, so the animation
                    // stays visible. GONE also removes it from touch handling.
                    public void onDrawerOpened(View drawerView) {
                        ActivityCompat.invalidateOptionsMenu(BaseNavDrawActivity.this);
                        YoYo.with(Techniques.SlideOutDown).duration(300).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                btnFloat.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).playOn(btnFloat);
                    }
                };
        // Without this registration the open and close callbacks above never run.
        drawerLayout.setDrawerListener(drawerToggle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    else drawerLayout.openDrawer(Gravity.RIGHT);
                    break;
            }
        }

        // Always returns false, so the event continues to other handlers even after the home case
        // has toggled the drawer.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its state after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Toggles the bottom menu. Opening shows the container at once and the menu when the slide-in
     * starts. Closing hides both with no animation.
     */
    public void bottomMenu() {

        if (bottomMenuContainer.getVisibility() == View.GONE) {
            bottomMenuContainer.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.SlideInUp).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bottomMenu.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(bottomMenu);
        } else {
            bottomMenuContainer.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * invalidateViews rebuilds the visible drawer rows so they reflect the new value.
     */
    public void setItemMenuSeleccionado(int i) {
        this.itemMenuSeleccionado = i;
        listview.invalidateViews();
    }

    public int getItemMenuSeleccionado() {
        return this.itemMenuSeleccionado;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before itemSelected runs, so the subclass already sees the new value through
        // getItemMenuSeleccionado. A position outside 0–5 reaches no itemSelected call but is
        // still stored and checked.
        setItemMenuSeleccionado(position);
        switch (position) {
            case 0: itemSelected(0); break;
            case 1: itemSelected(1); break;
            case 2: itemSelected(2); break;
            case 3: itemSelected(3); break;
            case 4: itemSelected(4); break;
            case 5: itemSelected(5); break;
        }

        listview.setItemChecked(position, true);
        // Every click closes the drawer, which in turn slides the floating button back in.
        drawerLayout.closeDrawer(listview);
    }

    /**
     * Receives the drawer position of the clicked entry, 0-based in list order.
     */
    protected abstract void itemSelected(int i);

    /**
     * Drawer screens use neosans for regular and bold. Other styles still come from BaseActivity.
     */
    @Override
    public Typeface getFontRegular() {
        return Typeface.createFromAsset(getAssets(), "neosans.ttf");
    }

    @Override
    public Typeface getFontBold() {
        return Typeface.createFromAsset(getAssets(), "neosans_bold.ttf");
    }
}
