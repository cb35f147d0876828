/*
 * Builds a full-screen translucent dialog that dims what lies behind it and shows one message with
 * a cancel and a confirm button. The constructor only stores the message and the listeners. Views
 * are looked up and filled in onCreate after the layout is inflated, so the public view fields
 * stay null until the dialog is first shown.
 */
package app.scanner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldazo.abib.R;

public class CustomAlertDialog extends Dialog {

    public TextView titleView    ;
    public TextView cancelButton ;
    public TextView confirmButton;

    public String          message       ;
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;


    public CustomAlertDialog( Context context, String message, View.OnClickListener cancelListener, View.OnClickListener confirmListener ) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar );

        this.message        = message       ;
        this.cancelListener = cancelListener;
        this.confirmListener= confirmListener;

    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.62f;
        // The dim flag with dimAmount darkens the activity underneath, where 0 means no dimming
        // and 1 means black.
        getWindow().setAttributes( params );

        setContentView(R.layout.custom_alert_dialog);

        titleView     = findViewById(R.id.tvTitle    );
        cancelButton  = findViewById(R.id.btnCancel  );
        confirmButton = findViewById(R.id.btnConfirm );

        titleView.setText( message );

        // Each button is wired to its listener when the caller gives one.
        if( cancelListener!=null && confirmListener!=null ) {
            // If both listeners are null, no branch runs and neither button gets a click handler.
            cancelButton.setOnClickListener( cancelListener );
            confirmButton.setOnClickListener( confirmListener );
        } else if( cancelListener!=null && confirmListener==null ) {
            cancelButton.setOnClickListener( cancelListener );
        } else if( confirmListener!=null ) {
            confirmButton.setOnClickListener( confirmListener );
        }

    }

}
