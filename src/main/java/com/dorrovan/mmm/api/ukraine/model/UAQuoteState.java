package com.dorrovan.mmm.api.ukraine.model;

/**
 * Only valueOf parses these; an unknown name throws.
 */
public enum UAQuoteState
{
    New,                                                    // [QuoteState  -  QuoteChanged]   //Обновлена или добавлена
    Updated,
    Deleted;                                                // [QuoteState  -  QuoteChanged]  //Удалена
};
