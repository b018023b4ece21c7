summon ouvinte:flesh_worm_giant ~ ~ ~
