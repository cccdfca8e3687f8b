package com.dalredex.lib;

public final class R {
    public static final class array {
        public static final int rateTagDescriptions=0x7f0c0002;
        public static final int rateTagIds=0x7f0c0003;
        public static final int rateTagImageResIds=0x7f0c0004;
    }
    public static final class drawable {
        public static final int i_unknown=0x7f02006f;
        public static final int icon_12=0x7f02008c;
        public static final int icon_18=0x7f02008d;
        public static final int icon_1dh=0x7f02008e;
        public static final int icon_1st=0x7f02008f;
        public static final int icon_1tt=0x7f020090;
        public static final int icon_24=0x7f020091;
        public static final int icon_27=0x7f020092;
        public static final int icon_36=0x7f020093;
        public static final int icon_5=0x7f020094;
        public static final int icon_5gs=0x7f020095;
        public static final int icon_5pm=0x7f020096;
        public static final int icon_9=0x7f020097;
        public static final int icon_aa=0x7f020098;
        public static final int icon_all=0x7f020099;
        public static final int icon_bb=0x7f02009a;
        public static final int icon_bi=0x7f02009b;
        public static final int icon_brg=0x7f02009c;
        public static final int icon_ca=0x7f02009d;
        public static final int icon_cad=0x7f02009e;
        public static final int icon_cc=0x7f02009f;
        public static final int icon_cd=0x7f0200a0;
        public static final int icon_cdg=0x7f0200a1;
        public static final int icon_cgc=0x7f0200a2;
        public static final int icon_ci=0x7f0200a3;
        public static final int icon_cp=0x7f0200a4;
        public static final int icon_cr=0x7f0200a5;
        public static final int icon_crd=0x7f0200a6;
        public static final int icon_dc=0x7f0200a7;
        public static final int icon_dlc=0x7f0200a8;
        public static final int icon_do=0x7f0200a9;
        public static final int icon_eb=0x7f0200aa;
        public static final int icon_fb=0x7f0200ab;
        public static final int icon_fc=0x7f0200ac;
        public static final int icon_fd=0x7f0200ad;
        public static final int icon_fg=0x7f0200ae;
        public static final int icon_fgb=0x7f0200af;
        public static final int icon_fmr=0x7f0200b0;
        public static final int icon_fp=0x7f0200b1;
        public static final int icon_fr=0x7f0200b2;
        public static final int icon_frd=0x7f0200b3;
        public static final int icon_ft=0x7f0200b4;
        public static final int icon_fw=0x7f0200b5;
        public static final int icon_gc=0x7f0200b6;
        public static final int icon_gi=0x7f0200b7;
        public static final int icon_gps=0x7f0200b8;
        public static final int icon_hg=0x7f0200b9;
        public static final int icon_hwr=0x7f0200ba;
        public static final int icon_jr=0x7f0200bb;
        public static final int icon_ls=0x7f0200bc;
        public static final int icon_md=0x7f0200bd;
        public static final int icon_mer=0x7f0200be;
        public static final int icon_mi=0x7f0200bf;
        public static final int icon_mlt=0x7f0200c0;
        public static final int icon_mo=0x7f0200c1;
        public static final int icon_ms=0x7f0200c2;
        public static final int icon_mt=0x7f0200c3;
        public static final int icon_ng=0x7f0200c4;
        public static final int icon_os=0x7f0200c5;
        public static final int icon_pb=0x7f0200c6;
        public static final int icon_pc=0x7f0200c7;
        public static final int icon_pcd=0x7f0200c8;
        public static final int icon_pco=0x7f0200c9;
        public static final int icon_pf=0x7f0200ca;
        public static final int icon_pfd=0x7f0200cb;
        public static final int icon_pl=0x7f0200cc;
        public static final int icon_ppo=0x7f0200cd;
        public static final int icon_ps=0x7f0200ce;
        public static final int icon_rc=0x7f0200cf;
        public static final int icon_re=0x7f0200d0;
        public static final int icon_ri=0x7f0200d1;
        public static final int icon_ro=0x7f0200d2;
        public static final int icon_rpl=0x7f0200d3;
        public static final int icon_rr=0x7f0200d4;
        public static final int icon_sm=0x7f0200d5;
        public static final int icon_srd=0x7f0200d6;
        public static final int icon_sro=0x7f0200d7;
        public static final int icon_srt=0x7f0200d8;
        public static final int icon_ss=0x7f0200d9;
        public static final int icon_str=0x7f0200da;
        public static final int icon_sts=0x7f0200db;
        public static final int icon_ti=0x7f0200dc;
        public static final int icon_tsp=0x7f0200dd;
        public static final int icon_tt=0x7f0200de;
        public static final int icon_tti=0x7f0200df;
        public static final int icon_tw=0x7f0200e0;
        public static final int icon_usr=0x7f0200e1;
        public static final int icon_vat=0x7f0200e2;
        public static final int icon_vi=0x7f0200e3;
        public static final int icon_wl=0x7f0200e4;
        public static final int icon_wr=0x7f0200e5;
    }
    public static final class layout {
        public static final int main=0x7f030030;
    }
    public static final class string {
        public static final int app_name=0x7f070047;
        public static final int defaultErrorMessage=0x7f07009e;
        public static final int defaultErrorTitle=0x7f07009f;
    }
}
