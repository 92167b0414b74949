package com.android.bc.remoteConfig.detect;

public class TargetRectView extends android.view.View { public TargetRectView(android.content.Context c){super(c);}  {
}
}
