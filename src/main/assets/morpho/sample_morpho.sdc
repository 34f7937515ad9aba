{
 "format": "sample-dictionary/1",
 "morphology": {
  "language": "engl",
  "strings": ["English word forms"],
  "pairs": [
   ["go", "went"],
   ["go", "gone"],
   ["go", "goes"],
   ["go", "going"],
   ["make", "made"],
   ["make", "makes"],
   ["make", "making"],
   ["take", "took"],
   ["take", "taken"],
   ["take", "takes"],
   ["take", "taking"],
   ["do", "did"],
   ["do", "done"],
   ["do", "does"],
   ["do", "doing"],
   ["pay", "paid"],
   ["pay", "pays"],
   ["pay", "paying"],
   ["decision", "decisions"],
   ["mistake", "mistakes"],
   ["effort", "efforts"],
   ["rain", "rains"],
   ["rain", "rained"],
   ["rain", "raining"],
   ["heavy", "heavier"],
   ["heavy", "heaviest"]
  ]
 }
}
