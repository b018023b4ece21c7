data modify storage ouvinte:flesh prepared set value 1
data modify storage ouvinte:flesh phase set value 0
data modify storage ouvinte:flesh valves set value 0
