playsound ouvinte:heartbeat hostile @a 0 26 0 2 0.5
particle minecraft:crimson_spore 0 26 0 3 3 3 0 80
