/*
 * Simulates the audience and phone lifelines for a question. getRandomArray builds a shuffled pool
 * of roughly 1000 answer strings for the given dificuldade: many copies of the right answer, a set
 * share for one randomly chosen wrong answer, and the rest split between the other wrong ones.
 * AjudaPublico draws 100 counted votes from that pool and returns them per answer position.
 * AjudaTelefone runs the same vote, keeps the winning letter and returns it inside one of five
 * weighted phrases. dificuldade indexes the two tables below, so it must be 0 to 4.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.objetos.Pergunta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Ajuda {
	
	/**
	 * Five entries, indexed by dificuldade; getRandomArray turns each percent into a per-mille
	 * count of pool entries.
	 */
	static int[] pCerta={90, 80, 60, 40, 30};      //probabilidade de iar certo vai de 90 a 30
	/**
	 * Share of the single randomly chosen wrong answer; getRandomArray overrides it when only two
	 * answers remain.
	 */
	static int[] pErrada={0, 10, 20, 30, 30};          //probabilidade de saire errado especial vai de 0 a 30
	
	/**
	 * Each loop pass adds at most one vote, and the loop stops at 100. The four values therefore
	 * sum to exactly 100 and read as percentages for positions A to D.
	 */
	public static int[] AjudaPublico(Pergunta pergunta, int dificuldade) {
		// Função que dá a ajuda da opção do público
		
		ArrayList<String> temp = getRandomArray(pergunta, dificuldade);
		
		ArrayList<String> respostas=pergunta.getRespostas();
		
		int respostaA = 0, respostaB = 0, respostaC = 0, respostaD =0, rand;
		int max = temp.size();
		Random randGen=new Random(System.currentTimeMillis());
		while (respostaA + respostaB + respostaC + respostaD < 100) {

			rand=randGen.nextInt(max);

			if (temp.get(rand).equals(respostas.get(0)))
				respostaA++;
			else if (temp.get(rand).equals(respostas.get(1)))
				respostaB++;
			else if (temp.get(rand).equals(respostas.get(2)))
				respostaC++;
			else if (temp.get(rand).equals(respostas.get(3)))
				respostaD++;

		}
		
		return new int[] { respostaA, respostaB, respostaC, respostaD };
	}
	
	/**
	 * With one entry in letras that letter is used directly; otherwise it wins a 100-vote
	 * simulation like AjudaPublico. The letter is then placed in one of five phrase templates
	 * chosen by weight.
	 */
	public static String AjudaTelefone(Pergunta pergunta, int dificuldade, String[] letras) {
		//Função que dá a ajuda do telefone, Função grande e mesmo pequena para vários casos diferentes
		
		int rand;
		String letra = null;
		Random randGen = new Random(System.currentTimeMillis());

		if (letras.length == 1) {
			letra = letras[0];
		} else {
			ArrayList<String> temp = getRandomArray(pergunta, dificuldade);
			
			ArrayList<String> respostas=pergunta.getRespostas();

			int respostaA = 0, respostaB = 0, respostaC = 0, respostaD = 0;
			int max = temp.size();

			while (respostaA + respostaB + respostaC + respostaD < 100) {

				rand = randGen.nextInt(max);

				if (temp.get(rand).equals(respostas.get(0)))
					respostaA++;
				else if (temp.get(rand).equals(respostas.get(1)))
					respostaB++;
				else if (temp.get(rand).equals(respostas.get(2)))
					respostaC++;
				else if (temp.get(rand).equals(respostas.get(3)))
					respostaD++;

			}
			
			// Keeps the position with the most votes; every comparison is strict, so a tie goes to
			// the later position. E.g. A=40, B=10, C=10, D=40 fails A>D and takes letras[3]; A=30,
			// B=50, C=10, D=10 takes letras[1].
			if (respostaA > respostaB) {
				if (respostaA > respostaC) {
					if (respostaA > respostaD) {
						letra = letras[0];
					} else {
						// When letras is shorter than the chosen index, each catch falls back one
						// position lower, ending with the literal "A".
						try {
							letra = letras[3];
						} catch (Exception e) {
							try {
								letra = letras[2];
							} catch (Exception e1) {
								try {
									letra = letras[1];
								} catch (Exception e2) {
									try {
										letra = letras[0];
									} catch (Exception e3) {
										letra = "A";
									}
								}
							}
						}
					}
				} else {
					if (respostaC > respostaD) {
						try {
							letra = letras[2];
						} catch (Exception e) {
							try {
								letra = letras[1];
							} catch (Exception e1) {
								try {
									letra = letras[0];
								} catch (Exception e2) {
									letra = "A";
								}
							}
						}
					} else {
						try {
							letra = letras[3];
						} catch (Exception e) {
							try {
								letra = letras[2];
							} catch (Exception e1) {
								try {
									letra = letras[1];
								} catch (Exception e2) {
									try {
										letra = letras[0];
									} catch (Exception e3) {
										letra = "A";
									}
								}
							}
						}
					}
				}
			} else {
				if (respostaB > respostaC) {
					if (respostaB > respostaD) {
						try {
							letra = letras[1];
						} catch (Exception e) {
							try {
								letra = letras[0];
							} catch (Exception e1) {
								letra = "A";
							}
						}
					} else {
						try {
							letra = letras[3];
						} catch (Exception e) {
							try {
								letra = letras[2];
							} catch (Exception e1) {
								try {
									letra = letras[1];
								} catch (Exception e2) {
									try {
										letra = letras[0];
									} catch (Exception e3) {
										letra = "A";
									}
								}
							}
						}
					}
				} else {
					if (respostaC > respostaD) {
						try {
							letra = letras[2];
						} catch (Exception e) {
							try {
								letra = letras[1];
							} catch (Exception e1) {
								try {
									letra = letras[0];
								} catch (Exception e2) {
									letra = "A";
								}
							}
						}
					} else {
						try {
							letra = letras[3];
						} catch (Exception e) {
							try {
								letra = letras[2];
							} catch (Exception e1) {
								try {
									letra = letras[1];
								} catch (Exception e2) {
									try {
										letra = letras[0];
									} catch (Exception e3) {
										letra = "A";
									}
								}
							}
						}
					}
				}
			}
		}

			String[] respostasTelefone = new String[5];
			respostasTelefone[0] = App.getMyString(R.string.ajuda_telefone_1, letra);
			respostasTelefone[1] = App.getMyString(R.string.ajuda_telefone_2, letra);
			respostasTelefone[2] = App.getMyString(R.string.ajuda_telefone_3, letra);
			respostasTelefone[3] = App.getMyString(R.string.ajuda_telefone_5, letra);
			respostasTelefone[4] = App.getMyString(R.string.ajuda_telefone_6, letra);

			// Weights, in pool entries, for the five templates: dificuldade 0 gives probFacil 80
			// and probDificil 10; dificuldade 4 gives 16 (integer 80/5) and 50.
			int probFacil = 80 / (dificuldade + 1);
			int probIntermedia = 50;
			int probDificil = 10 * (dificuldade + 1);
			
			// With a single letter only the two probFacil templates, at indices 2 and 3, can be
			// picked.
			if(letras.length == 1){
				probIntermedia = 0;
				probDificil = 0;
			}

			// probabilidades[i] copies of respostasTelefone[i] go into the pool. At dificuldade 0
			// that is 10+50+80+80+50 = 270 entries, so each probFacil template has an 80/270
			// chance.
			int[] probabilidades = { probDificil, probIntermedia, probFacil, probFacil, probIntermedia };

			ArrayList<String> respostasRandom = new ArrayList<String>();

			for (int i = 0; i < respostasTelefone.length; i++) {
				String r = respostasTelefone[i];
				for (int j = 0; j < probabilidades[i]; j++) {
					respostasRandom.add(r);
				}
			}

			long seed = System.currentTimeMillis();
			Collections.shuffle(respostasRandom, new Random(seed));
			Collections.shuffle(respostasRandom, new Random(seed));

			Random randGen1=new Random(System.currentTimeMillis());
			rand=randGen1.nextInt(respostasRandom.size());
			return respostasRandom.get(rand);
	}

	/**
	 * Example with four answers at dificuldade 2: 600 copies of the right answer, 200 of the
	 * special wrong one, and pp1000div2 = (1 - 0.8) * 1000 / 2. That is about 100, rounded up, for
	 * each other wrong answer.
	 */
	private static ArrayList<String> getRandomArray(Pergunta pergunta, int dificuldade) {
		ArrayList<String> temp=new ArrayList<String>();

		// A lone answer yields a pool holding just the stored right answer. This also keeps the
		// do-while below from searching for a wrong index that does not exist.
		if(pergunta.getRespostas().size() == 1) {
			temp.add(pergunta.RespostaCerta);
		} else {
			float probCerto = pCerta[dificuldade];
			float probErrado = pErrada[dificuldade];
			int numeroCertas;
			int numeroErradaEspecial;
			float pp100;
			float pp1000div2;



			ArrayList<String> respostas=pergunta.getRespostas();

			// With two answers the special one is the only wrong answer, so probErrado alone sets
			// its share: 0 at dificuldade 0 or 1, 20 at 2 or 3, and 30 at 4. At 4 that gives 300
			// right and 300 wrong entries.
			if (respostas.size() == 2 && (dificuldade == 0 || dificuldade == 1)) {
				probErrado = 0f;
			} else if (respostas.size() == 2 && (dificuldade == 2 || dificuldade == 3)) {
				probErrado = 20f;
			} else if (respostas.size() == 2 && dificuldade == 4) {
				probErrado = 30f;
			}

			numeroCertas = (int)((probCerto/100)*1000);
			numeroErradaEspecial = (int)((probErrado/100)*1000);
			pp100=((probCerto + probErrado))/ 100;
			pp1000div2=(1-pp100)*1000/2;
			

			for (int i=0; i<numeroCertas; i++) {
				temp.add(respostas.get(pergunta.getIndexRespostaCerta()));
			}

			int posEspecial;
			Random randGen=new Random(); 
			randGen.setSeed(System.currentTimeMillis());

			do {
				posEspecial=randGen.nextInt(respostas.size());
			} while (posEspecial==pergunta.getIndexRespostaCerta() || posEspecial==-1);


			for(int i=0; i<respostas.size(); i++) {
				if (i != pergunta.getIndexRespostaCerta()) {
					if (i != posEspecial) {
						for (int j=0; j<Math.ceil(pp1000div2); j++) {
							temp.add(respostas.get(i));
						}
					} else {
						// A zero share adds no copies, so that wrong answer can never be drawn.
						if(numeroErradaEspecial != 0){
							for (int j=0; j<Math.ceil(numeroErradaEspecial); j++) {
								temp.add(respostas.get(posEspecial));
							}
						}
					}
				}
			}

			long seed = System.currentTimeMillis();
			Collections.shuffle(temp, new Random(seed));
			Collections.shuffle(temp, new Random(seed));
			
		}

		return temp;
	}
}
