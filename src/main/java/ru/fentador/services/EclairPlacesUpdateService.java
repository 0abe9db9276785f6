package ru.fentador.services;

/**
 * Differs from PlacesUpdateService only in the redelivery override below.
 */
public class EclairPlacesUpdateService extends PlacesUpdateService
{

	// Intent redelivery is always enabled, whatever is requested.
	@Override
	protected void setIntentRedeliveryMode(boolean enable)
	{
		setIntentRedelivery(true);
	}

	
}
