package com.syrotro.data;

parcelable TrainingData;
