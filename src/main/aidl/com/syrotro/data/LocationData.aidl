package com.syrotro.data;

parcelable LocationData;
