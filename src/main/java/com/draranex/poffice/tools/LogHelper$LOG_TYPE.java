package com.draranex.poffice.tools;
