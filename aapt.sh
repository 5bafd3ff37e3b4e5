#!/usr/bin/env bash
# Unpacks the Android library archives that Maven copied to target/apklib (two apklibs: sources and res;
# two aars of Robolectric's: their classes.jar), then makes R.java (final ids) for the app and its two
# library projects, and the resource file (target/resources.ap_) that Robolectric loads, with Debian's
# aapt. Run by Maven (generate-sources).
set -euo pipefail
target=${1:-target}
lib=$target/apklib
for archive in "$lib"/*.apklib "$lib"/*.aar; do
    name=$(basename "${archive%.*}")
    mkdir -p "$lib/$name"
    (cd "$lib/$name" && jar xf "../$(basename "$archive")")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages com.handmark.pulltorefresh.library:com.viewpagerindicator \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$lib/pulltorefresh/res" -S "$lib/viewpagerindicator/res" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
