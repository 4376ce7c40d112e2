/*
 * Reorders a list by a random permutation that is fixed on the first call and reused afterwards.
 */
package anime.blackrosestudio.com.xemanimevietsub.Custom;

import java.util.ArrayList;
import java.util.Collections;

public class Randoms {
    private ArrayList input;
    private ArrayList<Integer> numbers = new ArrayList<Integer>();

        public ArrayList handle (ArrayList input){
            // Later inputs must hold at least as many items as the first; any extra items are left
            // out.
            if (numbers.size() == 0){
                for (int i = 0; i < input.size(); i++){
                    numbers.add(i);
                }
                Collections.shuffle(numbers);
            }
            ArrayList temp = new ArrayList();
            for (int i: numbers){
                temp.add(input.get(i));
            }
            return temp;
        }
}
