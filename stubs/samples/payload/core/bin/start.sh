#!/bin/sh
cat "$INSTALL_PATH/lib/readme.txt"
