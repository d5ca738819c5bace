package com.bradanor.webapi;
