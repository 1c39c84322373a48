/*
 * Holds the four fields of a decoded message, idx, cmd, erro and data, and can fill them from a
 * plain, unframed body split on '+'.
 */
package com.evralio.hexa;

public class MessagePack {
    private String idx;
    private String cmd;
    private String erro;
    private String data;

    public MessagePack ( String idx, String cmd, String erro, String data ) {
        this.idx = idx;
        this.cmd = cmd;
        this.erro = erro;
        this.data = data;
    }

    public String getIdx() {
        return this.idx;
    }

    public void setIdx( String idx ) {
        this.idx = idx;
    }

    public String getCmd() {
        return this.cmd;
    }

    public void setCmd( String cmd ) {
        this.cmd = cmd;
    }

    public String getErro() {
        return this.erro;
    }

    public void setErro( String erro ) {
        this.erro = erro;
    }

    public String getData() {
        return this.data;
    }

    public void setData( String data ) {
        this.data = data;
    }

    /**
     * idx, cmd and erro each run to the next '+', and data takes the rest, '+' included. When
     * nothing follows the third separator, data keeps its earlier value instead of becoming empty;
     * a body with fewer separators leaves the later fields as empty strings.
     */
    public void constructMessage ( char[] body ) {
        int i;

        String idx = "";
        String comando = "";
        String erro = "";
        String msg = "";

        i = 0;
        while ( i < body.length && body[i] != MessageManager.HEADER_SEP_1 ) {
            idx += body[i];
            i++;
        }

        this.setIdx( idx );
        i++;

        while ( i < body.length && body[i] != MessageManager.HEADER_SEP_1 ) {
            comando +=  body[i];
            i++;
        }

        this.setCmd( comando );
        i++;

        while ( i < body.length && body[i] != MessageManager.HEADER_SEP_1 ) {
            erro += String.valueOf(body[i++] );
        }

        this.setErro( erro );

        while ( i < body.length && body[i] != MessageManager.HEADER_SEP_1 ) {
            i++;
        }
        i++;

        if( i < body.length ) {
            for ( int k = i; k < body.length; k++ ) {
                msg += body[k];
            }
            this.setData( msg );
        }
    }
}
