kill @e[type=minecraft:marker,tag=ouvinte_flesh_legacy]
