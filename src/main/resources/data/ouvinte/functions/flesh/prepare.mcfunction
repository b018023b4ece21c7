setblock 0 26 0 ouvinte:heart_core
setblock 18 22 0 ouvinte:artery_valve
setblock -18 22 0 ouvinte:artery_valve
setblock 0 22 -18 ouvinte:artery_valve
setblock 195 67 205 ouvinte:red_exit
data modify storage ouvinte:flesh prepared set value 1
data modify storage ouvinte:flesh phase set value 0
data modify storage ouvinte:flesh valves set value 0
