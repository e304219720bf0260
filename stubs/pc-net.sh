#!/bin/bash
# Puts a PC stand-in (PcStandIn.java) on its own network namespace, on a bridge that plays the
# phone's Wi-Fi segment. Run as root.
#   pc-net.sh run ADDR NAME TYPE   e.g. run 10.77.9.11 PC-1 B909: bridge lmbr9 (10.77.9.1/24, the
#                                  phone's side), namespace lmpc9-11 with ADDR/24, then this process
#                                  becomes the stand-in; its stdin is the PC console
#   pc-net.sh stop ADDR            deletes that PC's namespace (and so its veth pair), and the
#                                  bridge once no PC is left on it
#   pc-net.sh down ADDR            takes that PC's link down: it runs on and its connections stay
#                                  open, but nothing reaches it
set -euo pipefail

usage() { echo "usage: $0 run ADDR NAME TYPE | stop ADDR | down ADDR" >&2; exit 2; }

# Splits ADDR (a.b.c.d) into NET=a.b.c, C=c, D=d, BR, NS and the veth names.
names() {
    [[ $1 =~ ^([0-9]+\.[0-9]+\.([0-9]+))\.([0-9]+)$ ]] || usage
    NET=${BASH_REMATCH[1]} C=${BASH_REMATCH[2]} D=${BASH_REMATCH[3]}
    BR=lmbr$C NS=lmpc$C-$D HOST_IF=lmv$C-$D PC_IF=lmp$C-$D
}

case ${1:-} in
run)
    [ $# -eq 4 ] || usage
    names "$2"
    # Nothing for the test segments ever leaves this machine, even once their bridge is gone.
    ip route replace blackhole "${NET%.*}.0.0/16"
    ip link show "$BR" >/dev/null 2>&1 || ip link add "$BR" type bridge 2>/dev/null || true
    ip addr replace "$NET.1/24" brd + dev "$BR"
    ip link set "$BR" up
    ip netns del "$NS" 2>/dev/null || true
    ip link del "$HOST_IF" 2>/dev/null || true
    ip netns add "$NS"
    ip link add "$HOST_IF" type veth peer name "$PC_IF"
    ip link set "$HOST_IF" master "$BR" up
    ip link set "$PC_IF" netns "$NS"
    ip -n "$NS" addr add "$2/24" brd + dev "$PC_IF"
    ip -n "$NS" link set "$PC_IF" up
    ip -n "$NS" link set lo up
    exec ip netns exec "$NS" java "$(dirname "$(readlink -f "$0")")/PcStandIn.java" "$3" "$4"
    ;;
stop)
    [ $# -eq 2 ] || usage
    names "$2"
    ip netns del "$NS" 2>/dev/null || true
    ip link del "$HOST_IF" 2>/dev/null || true
    [ -n "$(ls "/sys/class/net/$BR/brif" 2>/dev/null)" ] || ip link del "$BR" 2>/dev/null || true
    ;;
down)
    [ $# -eq 2 ] || usage
    names "$2"
    ip -n "$NS" link set "$PC_IF" down
    ;;
*) usage ;;
esac
