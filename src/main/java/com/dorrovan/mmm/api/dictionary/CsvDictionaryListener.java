/*
 * Writes dictionary playback results as comma-separated text to DictionaryResult.txt, truncating
 * the file on construction. The constructor writes a header row of field types, then starts the
 * playback itself, so the header precedes every row written by valueChanged. Each valueChanged
 * call groups its events by event type and writes one row of values per type. dayChanged writes a
 * separator line and finished appends the duration text. I/O errors are printed and the call
 * returns without rethrowing.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CsvDictionaryListener implements DictionaryListener {

	public static Logger log = Logger.getLogger(CsvDictionaryListener.class);
	private FileOutputStream fileOutputStream;

	public CsvDictionaryListener(final PlayBackMetaData recordingsMetaData,  final SequentialPlayBack sequentialPlayBack) {
		try {
			this.fileOutputStream = new FileOutputStream("DictionaryResult.txt", false);
			// The header comes from the first instrument only; an empty instrument list makes
			// get(0) throw, the catch prints it and playback is never started.
			List<EventMetaData> events = recordingsMetaData.getInstruments().get(0).getEvents();
			StringBuffer stringBuffer = new StringBuffer();
			for (EventMetaData event : events) {
				// Each field is followed by a comma, so two fields give "A,B," before the newline.
				stringBuffer.append(event.getFieldType() + ",");
			}
			stringBuffer.append("\n");
			this.fileOutputStream.write(stringBuffer.toString().getBytes());
			this.fileOutputStream.flush();				
			// Playback starts only after the header is flushed, so no data row can precede it.
			sequentialPlayBack.start(recordingsMetaData);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void valueChanged(final List<DictionaryEvent> dictionaryEvents, final String tradableId, final Object object, final long timeStamp, final long uniqueEvent) {
		try {
			Transformer<? super DictionaryEvent,EventType> transformerEvents = new Transformer<DictionaryEvent, EventType>(){

				@Override
				public EventType transform(DictionaryEvent from) {
					return from.getEventType();
				}
			};
			// One collection per event type present in this batch; types with no events in the
			// batch produce no row.
			Map<EventType, Collection<DictionaryEvent>> groupBy = Predicates.from(dictionaryEvents).groupBy(transformerEvents );
			
			Set<EventType> keySet = groupBy.keySet();
			for (EventType eventType : keySet) {
				Collection<DictionaryEvent> colloection = groupBy.get(eventType);
				StringBuffer stringBuffer = new StringBuffer();
				
				for (DictionaryEvent dictionaryEvent : colloection) {
					stringBuffer.append(dictionaryEvent.getValue() + ",");
				}
				stringBuffer.append("\n");
				// Flushed per row so the file holds every completed row even if a later write
				// fails.
				this.fileOutputStream.write(stringBuffer.toString().getBytes());
				this.fileOutputStream.flush();	
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void dayChanged(final ArrayList<Tradable> masterOfTradables) {
		try {
			this.fileOutputStream.write("\n############################################   new day   #############################################\n\n".getBytes());
			this.fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void finished(String duration) {
		try {
			this.fileOutputStream.write(("\n" + duration).getBytes());
			this.fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Deals and order changes are ignored by this listener.
	 */
	@Override
	public void dealHappened(Deal deal) {
		
	}
	@Override
	public void orderApproved(Order order) {
		
	}
	@Override
	public void orderDeleted(Order order) {
		
	}
}
