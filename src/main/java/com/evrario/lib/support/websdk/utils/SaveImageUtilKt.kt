package com.evrario.lib.support.websdk.utils
