-- Placeholder game script: the Cocos2d-x engine that runs it is not part of this project.
print("jzhp01md")
