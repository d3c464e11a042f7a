/*
 * Screen where the player gets extra lifelines, either by buying one of three in-app packs or by
 * using one of five one-time free options: Facebook share, Twitter share, friend invite, rating
 * the app and watching a reward video. Every path ends the same way: a count goes into
 * NumAjudasAdicionar, deveAdicionarAjudas is raised, and verificaNovaAjudas, called directly or
 * from onResume, adds the lifelines through LifelineManager, redraws the screen and plays a flip
 * animation. The flag and count are static, so a grant queued before the activity leaves the
 * foreground is still applied when it resumes.
 */
package com.aldazo.quemquersermilionario.lib;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.interfaces.OnInAppListener;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmanalytics.WMAnalyticsManager;

public class AjudasExtraActivity extends SuperActivity implements IWMRewardVideoDelegate, OnInAppListener {

    /**
     * Flip animation currently running on the lifeline counter, or null when none is; its own end
     * and cancel listeners clear it.
     */
    ValueAnimator pulseAnim;

    /**
     * Set when the Twitter chooser is launched; onResume treats the return from that chooser as a
     * completed share, because ACTION_SEND gives no result back.
     */
    private static boolean INTENT_PARTILHA = false;

    /**
     * Pending grant flag and amount, read together by verificaNovaAjudas; the flag is cleared on
     * use even when the amount is zero.
     */
    static boolean deveAdicionarAjudas = false;
    static int NumAjudasAdicionar = 0;


    //region * Variaveis Facebook *
    CallbackManager _callbackManager;
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajudas_extra);

        // Clears any grant queued by an earlier instance so the first onResume does not apply it.
        // A recreated instance keeps it: the option was already used up for it.
        if( savedInstanceState == null ){
            NumAjudasAdicionar = 0;
            deveAdicionarAjudas = false;
            INTENT_PARTILHA = false;
        }

        //region Click clicks
        findViewById(R.id.ll_ajudas_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each pack button passes its store product id; the number of lifelines granted
                // comes back later through onInAppComplete.
                compraAjuda( getString( R.string.in_app_id_150_ajudas ) );
            }
        });
        findViewById(R.id.ll_ajudas_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compraAjuda( getString( R.string.in_app_id_400_ajudas ) );
            }
        });
        findViewById(R.id.ll_ajudas_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compraAjuda( getString( R.string.in_app_id_1000_ajudas ) );
            }
        });


        // Free-option rows; initEcra disables any option already used, and each handler also
        // re-checks availability before acting.
        findViewById( R.id.rl_ajuda_facebook ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                PartilharFacebookBtn_click();
            }
        });
        findViewById( R.id.rl_ajuda_twitter ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                PartilharTwitterBtn_click();
            }
        });
        findViewById( R.id.rl_ajuda_convidar_amigo ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                doButtonInviteFriends();
            }
        });
        findViewById( R.id.rl_ajuda_avaliar ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                AvaliarAppBtn_click();
            }
        });
        findViewById( R.id.rl_ajuda_video ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                VerVideoBtn_click();
            }
        });
        //endregion

        //region Facebook
        _callbackManager = CallbackManager.Factory.create();
        //endregion

        initEcra();
    }



    /**
     * Forwards every result to the Facebook callback manager, which is what makes the share and
     * invite dialogs call their onSuccess, onCancel or onError. The manager is created in onCreate
     * before any dialog registers with it.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ){

        super.onActivityResult( requestCode, resultCode, data );

        if( _callbackManager != null )
            _callbackManager.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Shows the price stored in the local DB for a pack, when one is stored; otherwise the
     * layout's text is left as is.
     */
    private void setInAppPrice( int numAjudas, int idTextView ){

        //region Preços
        String valor = App.DB().getValue( "InApp#&NUM&#AjudasPreco".replace( "#&NUM&#", ( numAjudas + "" ) ) );

        // The key is built by swapping the placeholder for the pack size, so 150 reads
        // "InApp150AjudasPreco".
        if ( !Utils.isEmptyDB( valor ) ){
            TextView txt = ( TextView ) findViewById( idTextView );
            txt.setText( valor );
        }
        //endregion
    }


    /**
     * Re-reads prices, option availability and the lifeline count, so it is also called after each
     * grant to refresh the screen. For each free option, an available one shows its free label and
     * an enabled row; a used one shows the check mark and a disabled row.
     */
    private void initEcra(){

        //region Preços
        setInAppPrice( 150, R.id.txt_ajudaExtraValorBaixo );
        setInAppPrice( 400, R.id.txt_ajudaExtraValorIntermedio );
        setInAppPrice( 1000, R.id.txt_ajudaExtraMelhorValor );
        //endregion


        boolean podeFacebook        = LifelineManager.canShareOnFacebook();
        boolean podeTwitter         = LifelineManager.canShareOnTwitter();
        boolean podeAvaliar         = LifelineManager.canRateApp();
        boolean convidarAmigo       = LifelineManager.canInviteFriends();
        boolean podeVideo           = LifelineManager.canSeeVideo();


        //Se não conseguir partilhar, exibe o check mark
        findViewById( R.id.icn_checkFB ).setVisibility( podeFacebook ? View.GONE : View.VISIBLE );
        findViewById( R.id.txt_gratisFB ).setVisibility( podeFacebook ? View.VISIBLE : View.GONE );
        findViewById( R.id.rl_ajuda_facebook ).setEnabled( podeFacebook );

        findViewById( R.id.icn_checkTwitter ).setVisibility( podeTwitter ? View.GONE : View.VISIBLE );
        findViewById( R.id.txt_gratisTwitter ).setVisibility( podeTwitter ? View.VISIBLE : View.GONE );
        findViewById( R.id.rl_ajuda_twitter ).setEnabled( podeTwitter );

        findViewById( R.id.icn_checkConvidarAmigo ).setVisibility( convidarAmigo ? View.GONE : View.VISIBLE );
        findViewById( R.id.txt_gratisConvidarAmigo ).setVisibility( convidarAmigo ? View.VISIBLE : View.GONE );
        findViewById( R.id.rl_ajuda_convidar_amigo ).setEnabled( convidarAmigo );

        findViewById( R.id.icn_checkAvaliar ).setVisibility( podeAvaliar ? View.GONE : View.VISIBLE );
        findViewById( R.id.txt_gratisAvaliar ).setVisibility( podeAvaliar ? View.VISIBLE : View.GONE );
        findViewById( R.id.rl_ajuda_avaliar ).setEnabled( podeAvaliar );

        findViewById( R.id.icn_checkVideo ).setVisibility( podeVideo ? View.GONE : View.VISIBLE );
        findViewById( R.id.txt_gratisVideo ).setVisibility( podeVideo ? View.VISIBLE : View.GONE );
        findViewById( R.id.rl_ajuda_video ).setEnabled( podeVideo );


        //Define o número de ajudas atuais
        TextView txtAjudas = ( ( TextView ) findViewById( R.id.txt_ajudasAtuais ) );
        // Current extra lifelines as stored by LifelineManager, which verificaNovaAjudas has
        // already increased when called after a grant.
        txtAjudas.setText( LifelineManager.getExtraLifelines() + "" );
    }



    /**
     * Applies a pending grant once: the flag is cleared first, the count is added to the stored
     * extra lifelines and reset to zero, then the screen is refreshed and animated. Nothing
     * happens without the flag or with a count of zero.
     */
    private void verificaNovaAjudas(){

        if( deveAdicionarAjudas ){

            deveAdicionarAjudas = false;

            if( NumAjudasAdicionar > 0 ){
                LifelineManager.addExtraLifelines( NumAjudasAdicionar );
                NumAjudasAdicionar = 0;

                initEcra();
                animaUpdateAjudasExtra();
            }
        }
    }



    /**
     * Plays one 1500 ms flip of the lifeline counter, rotating it 0 to 180 to 360 degrees about
     * its vertical axis.
     */
    private void animaUpdateAjudasExtra(){

        //Para o anterior
        if( pulseAnim != null ){

            // Ending an earlier flip first keeps two animators from driving the same view;
            // rotation is put back to 0 so the new flip starts level.
            try{
                pulseAnim.end();

            }catch ( Exception e ){
                e.printStackTrace();
            }

            pulseAnim = null;
            findViewById( R.id.rl_ajudasAtuais ).setRotationY( 0 );
        }


        pulseAnim = ObjectAnimator.ofFloat( findViewById( R.id.rl_ajudasAtuais ) , "rotationY", 0f, 180f, 360f );
        pulseAnim.setDuration( 1500 );
        pulseAnim.setRepeatCount( 0 );
        // Both end and cancel put the view back at 0 and drop the reference, so the next call sees
        // no running animation.
        pulseAnim.addListener( new Animator.AnimatorListener() {
            @Override public void onAnimationStart( Animator animation ) {}
            @Override public void onAnimationRepeat( Animator animation ) {}
            @Override
            public void onAnimationEnd( Animator animation ) {
                findViewById( R.id.rl_ajudasAtuais ).setRotationY( 0 );
                pulseAnim = null;
            }
            @Override
            public void onAnimationCancel( Animator animation ) {
                findViewById( R.id.rl_ajudasAtuais ).setRotationY( 0 );
                pulseAnim = null;
            }
        } );
        pulseAnim.start();
    }


















    //region * Partilhar *
    private void compraAjuda( String idProduto ){

        //region Ve internet
        if( !TestConnection.test() ){

            // Without a connection a one-button popup says so and the purchase is not started.
            PopUp.show( this , 0, 1 );

            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 1);
            return;
        }
        //endregion


        WMAnalyticsManager.sendEvent( "Ajudas Extra", "InApp", idProduto );
        // With a connection the event is logged and InApp starts the purchase flow; its outcome
        // arrives in onInAppComplete.
        InApp.iniciaCompra( this, idProduto );

    }


    private void PartilharFacebookBtn_click(){


        //region Ve internet
        if( !TestConnection.test() ){

            // Same connection check as the other options; the share is then offered only while
            // LifelineManager still allows it.
            PopUp.show( this , 0 , 1 );

            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopUp.hide();
                }
            }, 1);
            return;
        }
        //endregion

        if( LifelineManager.canShareOnFacebook() ){
            publishFeedDialog();
        }
    }


    private void PartilharTwitterBtn_click(){


        //region Ve internet
        if( !TestConnection.test() ){

            PopUp.show( this , 0 , 1 );

            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopUp.hide();
                }
            }, 1);
            return;
        }
        //endregion

        if( LifelineManager.canShareOnTwitter() ){

            // Set before the chooser opens so onResume can grant the Twitter reward on return.
            INTENT_PARTILHA = true;

            WMAnalyticsManager.sendEvent( "Partilhar", "Ajudas Extra", null );
            WMAnalyticsManager.sendEvent( "Ajudas Extra", "Twitter", null );

            // Plain-text share with the description and the store link; the chooser lets the user
            // pick any app that accepts text, not only Twitter.
            Intent sharingIntent = new Intent( Intent.ACTION_SEND );
            sharingIntent.setType( "text/plain" );
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString( R.string.twitter_description ) +" "+ getString( R.string.link_google_play ));
            startActivity( Intent.createChooser( sharingIntent, getString( R.string.partilha_pergunta ) ) );
        }
    }


    private void doButtonInviteFriends(){


        //region Ve internet
        if( !TestConnection.test() ){

            PopUp.show( this , 0 , 1 );

            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopUp.hide();
                }
            }, 1);
            return;
        }
        //endregion


        if( LifelineManager.canInviteFriends() ){

            WMAnalyticsManager.sendEvent( "Ajudas Extra", "Invite Friends", null );

            // The invite is built only when the dialog can be shown; otherwise the click does
            // nothing beyond the analytics event.
            if( AppInviteDialog.canShow() ){

                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl( "http://www.game-host.example/wmcrosspromotion/backend/web/cp/app/facebook/1?language="+ getString( R.string.lingua ) )
                        .setPreviewImageUrl( "http://game-host.example/quiz/img/img_game_icon2.png" )
                        .build();


                AppInviteDialog appInviteDialog = new AppInviteDialog( this );
                appInviteDialog.registerCallback(_callbackManager,
                        new FacebookCallback< AppInviteDialog.Result >() {
                            @Override
                            public void onSuccess( AppInviteDialog.Result result ) {

                                // Marks the invite option as used, then grants at once rather than
                                // waiting for onResume. Cancel and error grant nothing.
                                LifelineManager.resetInviteFriends();

                                deveAdicionarAjudas = true;
                                NumAjudasAdicionar = LifelineManager.NUMBER_LIFELINES_TO_ADD_INVITE;
                                verificaNovaAjudas();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError( FacebookException e ) {
                            }

                        });

                appInviteDialog.show( content );
            }
        }
    }


    private void AvaliarAppBtn_click(){


        //region Ve internet
        if( !TestConnection.test() ){

            PopUp.show( this , 0 , 1 );

            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopUp.hide();
                }
            }, 1);
            return;
        }
        //endregion

        if( LifelineManager.canRateApp() ){

            WMAnalyticsManager.sendEvent( "Ajudas Extra", "Avaliar", "-" );


            //zera para não aparecer novamente
            LifelineManager.resetRateApp();


            // The grant is only queued here and applied by verificaNovaAjudas in onResume when the
            // user comes back from the store; the option is already marked used whether or not a
            // rating is left.
            NumAjudasAdicionar = LifelineManager.NUMBER_LIFELINES_TO_ADD_RATE;
            deveAdicionarAjudas = true;


            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData( Uri.parse("market://details?id="+ getPackageName()) );
            // Opens the Play Store app; if launching it throws, the store web page is opened
            // instead.
            try{
                startActivity( intent );
            }
            catch( Exception e ){
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()) ) );
            }
        }
    }


    private void VerVideoBtn_click(){

        // Unlike the other options, availability is checked before the connection, so a used-up
        // video option ignores the click without a popup.
        if( LifelineManager.canSeeVideo() ){

            //region Ve internet
            if( !TestConnection.test() ){

                PopUp.show( this, 0 , 1 );

                PopUp.setMensagem(getString(R.string.necessario_conexao));
                PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopUp.hide();
                    }
                }, 1);
                return;
            }
            //endregion


            if ( WMAdManager.checkRewardVideoForZone(WMSuperAd.WMAdsLocation.VideoDefault) ){

                // Reached only when a video is ready for the default zone; the reward arrives in
                // rewardVideoGiveReward.
                WMAnalyticsManager.sendEvent( "Ajudas Extra", "Ver vídeo", "-" );//Reprodução
                WMAnalyticsManager.sendEvent( "Vídeo", "Ecrã Ajudas Extra", "-" );

                //Começa video
                WMAdManager.showRewardVideoWithDelegate( this, WMSuperAd.WMAdsLocation.VideoDefault );

            }else{

                // No video ready: the user is told and the option stays available.
                PopUp.show(getActivity(), 0, 1);

                PopUp.setMensagem(App.getMyString(R.string.video_nao_disponivel));
                PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok), new View.OnClickListener() {
                    public void onClick(View v) { PopUp.hide(); }
                }, 1);
            }
        }
    }






    /**
     * Purchase result: on success queues the given count, on failure clears any pending grant,
     * then applies it at once.
     */
    public void CompraConcluida( boolean sucesso, int numAjudasExtra ){

        deveAdicionarAjudas = sucesso;
        NumAjudasAdicionar = sucesso ? numAjudasExtra : 0;

        verificaNovaAjudas();
    }



    /**
     * Shares the store link to Facebook; lifelines are granted only in onSuccess, after the share
     * is confirmed.
     */
    private void publishFeedDialog() {

        try {
            if ( ShareDialog.canShow( ShareLinkContent.class ) ) {


                WMAnalyticsManager.sendEvent( "Ajudas Extra", "Facebook", null );


                // Recreated if missing so the callback always has a manager to register with.
                if (_callbackManager == null) {
                    _callbackManager = CallbackManager.Factory.create();
                }


                //Configura
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle( getString(R.string.facebook_nome) )
                        .setContentDescription( getString( R.string.twitter_description ) )
                        .setContentUrl( Uri.parse( getString( R.string.link_google_play ) ) )
                        .setImageUrl( Uri.parse( getString( R.string.facebook_logo ) ) )
                        .build();


                ShareDialog shareDialog = new ShareDialog( this );
                shareDialog.registerCallback(_callbackManager, new FacebookCallback< Sharer.Result >() {
                    @Override
                    public void onSuccess( final Sharer.Result result ) {
                        // Queues the Facebook amount, marks the option used and applies the grant
                        // immediately.
                        Toast.makeText(AjudasExtraActivity.this, R.string.publicado_sucesso, Toast.LENGTH_SHORT).show();


                        deveAdicionarAjudas = true;
                        NumAjudasAdicionar = LifelineManager.NUMBER_LIFELINES_TO_ADD_FACEBOOK;

                        LifelineManager.resetShareOnFacebook();
                        verificaNovaAjudas();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError( final FacebookException error ) {
                        Toast.makeText(AjudasExtraActivity.this, R.string.erro_geral, Toast.LENGTH_SHORT).show();
                    }
                });

                shareDialog.show( content );
            }
        } catch ( Exception e ) {
            // Any exception from building or showing the dialog is printed and the click is
            // dropped.
            e.printStackTrace();
        }
    }

    //endregion

    @Override
    protected void onResume() {
        super.onResume();


        // Returning after the Twitter chooser: the flag is consumed, the Twitter amount queued and
        // the option marked used.
        if( INTENT_PARTILHA ){

            INTENT_PARTILHA = false;

            NumAjudasAdicionar = LifelineManager.NUMBER_LIFELINES_TO_ADD_TWITTER;
            deveAdicionarAjudas = true;

            LifelineManager.resetShareOnTwitter();
        }

        // Also applies grants queued while away, such as the rating reward.
        verificaNovaAjudas();
    }


    @Override
    public Activity getActivity(){
        return this;
    }

    /**
     * Music pauses while the video plays.
     */
    @Override
    public void onWillDisplayRewardVideo(){
        App.Musica.realPause();
    }

    @Override
    public void videoDidHide(){
    }


    @Override
    public void rewardVideoGiveReward( boolean isRewarded ) {

        // Only a completed video grants: the option is disabled, the video amount applied and the
        // video row switched to its used state.
        if ( isRewarded ){

            LifelineManager.setCanSeeVideo( false );

            NumAjudasAdicionar = LifelineManager.NUMBER_LIFELINES_TO_ADD_VIDEO;
            deveAdicionarAjudas = true;

            verificaNovaAjudas();


            findViewById( R.id.icn_checkVideo ).setVisibility( View.VISIBLE );
            findViewById( R.id.txt_gratisVideo ).setVisibility( View.GONE);
            findViewById( R.id.rl_ajuda_video ).setEnabled( false );
        }

        App.Musica.start(); //Inicia a musica no final, porque é chamado mesmo quando o vídeo não foi todo visto
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onInAppComplete( boolean sucesso, int numAjudas ) {
        CompraConcluida( sucesso, numAjudas );
    }


    //Ignora toques com mais de um dedo
    @Override
    public boolean dispatchTouchEvent( @NonNull MotionEvent ev )
    {
        // With more than one finger down the event is reported as handled without reaching the
        // views; single-touch events go through normally.
        return ev.getPointerCount() > 1 || super.dispatchTouchEvent( ev );
    }
}
