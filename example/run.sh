#!/usr/bin/env bash
# Starts the store page's stand-in on 127.0.0.1, then plays Unity's part with the requests file
# given (example/requests.txt when none is), printing each request, screen and reply.
set -eu
cd "$(dirname "$0")/.."
requests="${1:-example/requests.txt}"
mvn -q -B compile
java -cp target/classes com.android.vending.market.MarketPageServer 18089 > /dev/null &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=UnityHost -Drequests="$requests" \
	"-Dk2.market.url=http://127.0.0.1:18089/store/apps/details?id="
