public class $r8$backportedMethods$utility$List$3$of {
}
