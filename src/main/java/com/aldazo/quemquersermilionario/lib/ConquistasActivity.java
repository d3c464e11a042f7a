/*
 * Shows the nine achievement medals, each faded in or out by whether its id is in the
 * comma-separated "Conquistas" DB value, with the money value each needs, plus a header for the
 * player: photo, name, highest unlocked medal and total money. The data is reloaded in every
 * onResume, so changes made on other screens appear on return. Tapping the money total opens the
 * login screen only when no user id is stored.
 */
package com.aldazo.quemquersermilionario.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.utils.Conquistas;
import com.aldazo.quemquersermilionario.lib.utils.Constants;
import com.aldazo.quemquersermilionario.lib.utils.GameManager;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;

public class ConquistasActivity extends SuperActivity {


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_conquistas );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on each resume, not just on create.
        loadAchivements();
    }

    /**
     * Finds views and strings by resource name for ids 1 to 9, e.g. img_conquista3,
     * txt_valor_conquista3 and the string valor_conquista3.
     */
    private void loadAchivements(){

        String temp = App.DB().getValue("Conquistas");
        ArrayList< String > idsConquistas = new ArrayList< String >();

        // An empty value leaves the list empty, so every medal is drawn locked.
        if( !Utils.isEmptyDB( temp ) )
            idsConquistas = new ArrayList<String>(Arrays.asList(temp.split(",")));

        int lastIndex = 0;

        // lastIndex ends as the highest unlocked id; with "5,1,3" stored it is 5, whatever the
        // order in the string.
        for ( int i = 1; i < 10; i++ ) {
            boolean hasAchivement = idsConquistas.contains( i + "");

            if( hasAchivement )
                lastIndex = i;

            findViewById( getResources().getIdentifier("img_conquista" + i, "id", getPackageName())).setAlpha( hasAchivement ? Constants.ALPHA_ACHIVEMENT_UNLOCKED : Constants.ALPHA_ACHIVEMENT_LOCKED );
            ((TextView)findViewById( getResources().getIdentifier("txt_valor_conquista" + i, "id", getPackageName()))).setText( getString( R.string.money_format, Utils.normalizeMoneyForDisplay( getString( getResources().getIdentifier("valor_conquista" + i, "string", getPackageName())))));
        }

        setUserDetails( lastIndex );
    }

    /**
     * achivementIndex 0 means nothing is unlocked: the header medal and title are faded, and medal
     * 1 is shown as a placeholder.
     */
    private void setUserDetails( int achivementIndex ){

        //Valor
        String valorAMostrar = GameManager.getMoney( true );

        findViewById( R.id.txt_conquistaUtilizador ).setAlpha( achivementIndex > 0 ? Constants.ALPHA_ACHIVEMENT_UNLOCKED : Constants.ALPHA_ACHIVEMENT_LOCKED );
        findViewById( R.id.img_conquistaUtilizador ).setAlpha( achivementIndex > 0 ? Constants.ALPHA_ACHIVEMENT_UNLOCKED : Constants.ALPHA_ACHIVEMENT_LOCKED );

        if( achivementIndex == 0 )
            achivementIndex = 1;

        Bundle bundle = App.DB().getValues( new String[]{ "FotoUtilizador", "idUtilizador", "Username" } );

        String foto = bundle.getString( "FotoUtilizador" );

        // 6 dp corner radius converted to pixels for the rounded photo.
        float sizeInDip = 6.0f;
        int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDip, getResources().getDisplayMetrics());
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer( pix )).cacheOnDisk(true).build();


        if( !Utils.isEmpty( foto ) ) {

            // "-" shows no photo; any other value is loaded as a local file path, and an empty
            // value falls back to the default user image.
            if( foto.equals("-") ){
                ((ImageView) findViewById( R.id.img_utilizador )).setImageBitmap( null );
            }else {
                ImageLoader.getInstance().displayImage("file://" + foto, (ImageView) findViewById( R.id.img_utilizador ), options);
            }
        }else{
            ImageLoader.getInstance().displayImage("drawable://" + App.getMyDrawable(Constants.DEFAULT_IMAGE_USER), (ImageView) findViewById(R.id.img_utilizador), options);
        }

        ((TextView) findViewById( R.id.txt_nomeUtilizador )).setText( !Utils.isEmptyDB( bundle.getString( "idUtilizador" ) ) ? bundle.getString( "Username" ) : getString( R.string.you ) );

        ((TextView) findViewById( R.id.txt_conquistaUtilizador )).setText( Conquistas.getAchivementName( achivementIndex ) );
        ((ImageView) findViewById( R.id.img_conquistaUtilizador )).setImageResource( App.getMyDrawable( "medalha_conquista_"+ achivementIndex +"_lista" ) );

        ((TextView) findViewById( R.id.txt_ganhosAcumulados )).setText( getString( R.string.money_format, valorAMostrar ) );

        // The whole money total area acts as the login button.
        findViewById( R.id.ll_ganhosAcumulados ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBtn_click(v);
            }
        });
    }

    //region Callbacks
    public void LoginBtn_click( View v ){

        // Login opens only when no user id is stored; for a logged-in user the tap does nothing.
        if( Utils.isEmptyDB( App.DB().getValue( "idUtilizador" ) ) ){

            Intent intent = new Intent( this, LoginActivity.class );
            startActivity( intent );
        }
    }
    //endregion
}
