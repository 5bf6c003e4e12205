#!/usr/bin/env bash
# Run by Maven in generate-sources: the part of an Android build that Maven lacks.
# Unpacks each AAR that target/aars.txt lists (classes into target/classes, or target/test-classes
# for test scope), then links the app's and the AARs' resources with aapt into target/resources.ap_
# and the libraries' R classes into target/generated-sources/r. The app's own R stays the committed
# src/main/java/.../R.java: the generated one must agree with it and is deleted.
set -euo pipefail
export LC_ALL=C
framework_res=$1
target=target
gen=$target/generated-sources/r
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$target/classes" "$target/test-classes"

res_dirs=()
packages=()
while read -r line; do
    IFS=: read -r _ artifact type _ scope file <<<"$line"
    [ "$type" = aar ] || continue
    dir=$target/aar/$artifact
    mkdir -p "$dir"
    unzip -qo "$file" -d "$dir"
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ "$scope" != test ]; then
        # aapt v1 knows no <id name="..."/> shorthand
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done < <(sed -n 's/^ *\([^ ]*:aar:[^ ]*\).*/\1/p' "$target/aars.txt")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework_res" -J "$gen" -F "$target/resources.ap_"

# The generated app R must give each resource that the committed R names the same id.
ids() { # prints "class.name value" for each int field of an R.java
    perl -ne '$c = $1 if /class (\w+)/;
        if (/static (?:final )?int (\w+)\s*=\s*(\w+);/) { my ($n, $v) = ($1, $2); print "$c.$n ", ($v =~ /^0x/ ? hex($v) : $v), "\n" }' "$1"
}
committed=src/main/java/com/talvitor/TalviTor/R.java
generated=$gen/com/talvitor/TalviTor/R.java
diff_ids=$(join <(ids "$committed" | sort) <(ids "$generated" | sort) | awk '$2 != $3')
rm "$generated"
if [ -n "$diff_ids" ]; then
    echo "Resource ids differ from the committed R (name committed generated):" >&2
    echo "$diff_ids" >&2
    exit 1
fi
