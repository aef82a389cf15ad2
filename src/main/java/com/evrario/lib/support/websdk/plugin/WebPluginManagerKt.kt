package com.evrario.lib.support.websdk.plugin
