/*
 * Builds a Swing options tab for a text-translation node and moves each parameter between its
 * control and a shared TranslateTextNodeSettings object. The constructor builds every control
 * once, in createOptionsPanel, so they exist before the framework calls loadSettingsFrom or
 * saveSettingsTo. Most optional parameters take one grid row: a clickable label, an enable
 * checkbox, and the value control. updateComponents greys out each value control whose checkbox is
 * cleared. Loading fills nodeSettings, copies it into the controls, then syncs enabled states.
 * Saving copies the controls back into nodeSettings, then validates before writing.
 */
package com.bratavan.nodes.deepl.v2.operation.translatetext;

import com.bratavan.nodes.deepl.v2.ArrayInput;
import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog for one node, with a single "Options" tab. The text input, target language and result
 * format have no enable checkbox, so they are always editable and always saved as required values.
 */
class TranslateTextNodeDialog extends NodeDialogPane {

    /**
     * One settings object is reused across every load and save. loadSettingsFrom overwrites it
     * from the stored settings, and saveSettingsTo overwrites it from the controls. It is only a
     * staging area between the two, not a second copy of the truth.
     */
    private final TranslateTextNodeSettings nodeSettings = new TranslateTextNodeSettings();

    /**
     * Multi-value input for the text to translate. It is read with getValues and filled with
     * setValues, and it has no enable toggle.
     */
    private ArrayInput text;
    private JComboBox<String> sourceLang;
    /**
     * Each field ending in "Enabled" is the toggle for the value control of the same name without
     * the suffix. The flag and the value are stored as separate settings, so a value typed while
     * disabled is kept and comes back when the toggle is turned on again.
     */
    private JCheckBox sourceLangEnabled;
    private JComboBox<String> targetLang;
    private JTextField context;
    private JCheckBox contextEnabled;
    /**
     * Unlike the other optional parameters, the value here is itself a checkbox.
     * showBilledCharactersEnabled decides whether the value is used, and this box holds the value
     * itself.
     */
    private JCheckBox showBilledCharacters;
    private JCheckBox showBilledCharactersEnabled;
    private JComboBox<String> splitSentences;
    private JCheckBox splitSentencesEnabled;
    private JComboBox<String> preserveFormatting;
    private JCheckBox preserveFormattingEnabled;
    private JComboBox<String> formality;
    private JCheckBox formalityEnabled;
    private JComboBox<String> modelType;
    private JCheckBox modelTypeEnabled;
    private JTextField glossaryId;
    private JCheckBox glossaryIdEnabled;
    private JComboBox<String> tagHandling;
    private JCheckBox tagHandlingEnabled;
    private JComboBox<String> outlineDetection;
    private JCheckBox outlineDetectionEnabled;
    private JTextField nonSplittingTags;
    private JCheckBox nonSplittingTagsEnabled;
    private JTextField splittingTags;
    private JCheckBox splittingTagsEnabled;
    private JTextField ignoreTags;
    private JCheckBox ignoreTagsEnabled;

    /**
     * Holds ResponseMapper objects rather than strings. They are saved by their identifier and
     * restored through nodeSettings.getResponseMapper, so the two must stay in step.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Building the panel here, before any load, is what lets the load and save methods assume
     * every control field is non-null.
     */
    TranslateTextNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out sixteen rows on a three-column GridBagLayout, all sharing one GridBagConstraints
     * object. Column 0 holds the right-aligned label, column 1 holds the enable checkbox or an
     * empty placeholder, and column 2 holds the value control, stretched to take all extra width.
     * Because the constraints object is shared, each row must reset gridx, weightx, fill and
     * anchor. The previous row ends with weightx 1 and HORIZONTAL fill, which would otherwise leak
     * into the next label cell. For example, the text input sits on row 0, source language on row
     * 1, and the result format on row 15.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var constraints = new GridBagConstraints();
        // Every cell gets a 2-pixel margin on each side, inside the 10-pixel empty border of the
        // panel.
        constraints.insets = new Insets(2, 2, 2, 2);

        // Row 0 starts at the first column with a label that does not stretch and hugs the right
        // edge of its cell next to the middle column.
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var textLabel = new LabelButton("Text:");
        panel.add(textLabel, constraints);
        // The empty JLabel fills column 1 so the text input lands in column 2. This keeps it
        // aligned with the value controls of rows that do have a checkbox.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        // weightx 1 hands all spare horizontal space to column 2, while the label and checkbox
        // columns stay at their preferred widths.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        text = new ArrayInput();
        panel.add(text, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var sourceLangLabel = new LabelButton("Source Language:");
        panel.add(sourceLangLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        sourceLangEnabled = new JCheckBox();
        // Clicking the checkbox toggles it itself, so the listener only has to refresh which value
        // controls are enabled.
        sourceLangEnabled.addActionListener(e -> updateComponents());
        // Clicking the label emulates a click on the checkbox. setSelected changes the state but
        // does not fire the checkbox's ActionListener. That is why updateComponents is called
        // explicitly here; without it, the combo box would stay out of step with the checkbox.
        sourceLangLabel.addActionListener(e -> {
            sourceLangEnabled.setSelected(!sourceLangEnabled.isSelected());
            updateComponents();
        });
        panel.add(sourceLangEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Options come from the fixed array in the settings class, and the combo box starts with
        // its first entry selected when that array is non-empty. A stored value missing from the
        // array cannot be selected later on load.
        sourceLang = new JComboBox<>(TranslateTextNodeSettings.SOURCE_LANG_VALUES);
        panel.add(sourceLang, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var targetLangLabel = new LabelButton("Target Language:");
        panel.add(targetLangLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Placeholder keeps the target language combo box in column 2. Without an enable checkbox
        // this parameter is never greyed out.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        targetLang = new JComboBox<>(TranslateTextNodeSettings.TARGET_LANG_VALUES);
        panel.add(targetLang, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var contextLabel = new LabelButton("Context:");
        panel.add(contextLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        contextEnabled = new JCheckBox();
        contextEnabled.addActionListener(e -> updateComponents());
        contextLabel.addActionListener(e -> {
            contextEnabled.setSelected(!contextEnabled.isSelected());
            updateComponents();
        });
        panel.add(contextEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The 30-column width only sets the preferred size; the HORIZONTAL fill still stretches
        // the field to the column width.
        context = new JTextField(30);
        panel.add(context, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var showBilledCharactersLabel = new LabelButton("Show Billed Characters:");
        panel.add(showBilledCharactersLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        showBilledCharactersEnabled = new JCheckBox();
        showBilledCharactersEnabled.addActionListener(e -> updateComponents());
        showBilledCharactersLabel.addActionListener(e -> {
            showBilledCharactersEnabled.setSelected(!showBilledCharactersEnabled.isSelected());
            updateComponents();
        });
        panel.add(showBilledCharactersEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The "true" caption shows what a ticked box means. Its selected state is saved directly
        // as the boolean value of the parameter.
        showBilledCharacters = new JCheckBox("true");
        panel.add(showBilledCharacters, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var splitSentencesLabel = new LabelButton("Split Sentences:");
        panel.add(splitSentencesLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        splitSentencesEnabled = new JCheckBox();
        splitSentencesEnabled.addActionListener(e -> updateComponents());
        splitSentencesLabel.addActionListener(e -> {
            splitSentencesEnabled.setSelected(!splitSentencesEnabled.isSelected());
            updateComponents();
        });
        panel.add(splitSentencesEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // This row follows the same three-cell pattern as the source language row. The label
        // listener flips the checkbox and then refreshes the enabled states.
        splitSentences = new JComboBox<>(TranslateTextNodeSettings.SPLIT_SENTENCES_VALUES);
        panel.add(splitSentences, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var preserveFormattingLabel = new LabelButton("Preserve Formatting:");
        panel.add(preserveFormattingLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        preserveFormattingEnabled = new JCheckBox();
        preserveFormattingEnabled.addActionListener(e -> updateComponents());
        preserveFormattingLabel.addActionListener(e -> {
            preserveFormattingEnabled.setSelected(!preserveFormattingEnabled.isSelected());
            updateComponents();
        });
        panel.add(preserveFormattingEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        preserveFormatting = new JComboBox<>(TranslateTextNodeSettings.PRESERVE_FORMATTING_VALUES);
        panel.add(preserveFormatting, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var formalityLabel = new LabelButton("Formality:");
        panel.add(formalityLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        formalityEnabled = new JCheckBox();
        formalityEnabled.addActionListener(e -> updateComponents());
        formalityLabel.addActionListener(e -> {
            formalityEnabled.setSelected(!formalityEnabled.isSelected());
            updateComponents();
        });
        panel.add(formalityEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        formality = new JComboBox<>(TranslateTextNodeSettings.FORMALITY_VALUES);
        panel.add(formality, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var modelTypeLabel = new LabelButton("Model Type:");
        panel.add(modelTypeLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        modelTypeEnabled = new JCheckBox();
        modelTypeEnabled.addActionListener(e -> updateComponents());
        modelTypeLabel.addActionListener(e -> {
            modelTypeEnabled.setSelected(!modelTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(modelTypeEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        modelType = new JComboBox<>(TranslateTextNodeSettings.MODEL_TYPE_VALUES);
        panel.add(modelType, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var glossaryIdLabel = new LabelButton("Glossary ID:");
        panel.add(glossaryIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        glossaryIdEnabled = new JCheckBox();
        glossaryIdEnabled.addActionListener(e -> updateComponents());
        glossaryIdLabel.addActionListener(e -> {
            glossaryIdEnabled.setSelected(!glossaryIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(glossaryIdEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Free-text identifier. Whatever is typed is saved as is, without trimming, and checks are
        // left to nodeSettings.validateSettings during save.
        glossaryId = new JTextField(30);
        panel.add(glossaryId, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var tagHandlingLabel = new LabelButton("Tag Handling:");
        panel.add(tagHandlingLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        tagHandlingEnabled = new JCheckBox();
        tagHandlingEnabled.addActionListener(e -> updateComponents());
        tagHandlingLabel.addActionListener(e -> {
            tagHandlingEnabled.setSelected(!tagHandlingEnabled.isSelected());
            updateComponents();
        });
        panel.add(tagHandlingEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        tagHandling = new JComboBox<>(TranslateTextNodeSettings.TAG_HANDLING_VALUES);
        panel.add(tagHandling, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var outlineDetectionLabel = new LabelButton("Outline Detection:");
        panel.add(outlineDetectionLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        outlineDetectionEnabled = new JCheckBox();
        outlineDetectionEnabled.addActionListener(e -> updateComponents());
        outlineDetectionLabel.addActionListener(e -> {
            outlineDetectionEnabled.setSelected(!outlineDetectionEnabled.isSelected());
            updateComponents();
        });
        panel.add(outlineDetectionEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        outlineDetection = new JComboBox<>(TranslateTextNodeSettings.OUTLINE_DETECTION_VALUES);
        panel.add(outlineDetection, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var nonSplittingTagsLabel = new LabelButton("Non Splitting Tags:");
        panel.add(nonSplittingTagsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        nonSplittingTagsEnabled = new JCheckBox();
        nonSplittingTagsEnabled.addActionListener(e -> updateComponents());
        nonSplittingTagsLabel.addActionListener(e -> {
            nonSplittingTagsEnabled.setSelected(!nonSplittingTagsEnabled.isSelected());
            updateComponents();
        });
        panel.add(nonSplittingTagsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The three tag fields below are plain text rows. Each one's content is passed to
        // nodeSettings unchanged, with any splitting or parsing left to the settings class.
        nonSplittingTags = new JTextField(30);
        panel.add(nonSplittingTags, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var splittingTagsLabel = new LabelButton("Splitting Tags:");
        panel.add(splittingTagsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        splittingTagsEnabled = new JCheckBox();
        splittingTagsEnabled.addActionListener(e -> updateComponents());
        splittingTagsLabel.addActionListener(e -> {
            splittingTagsEnabled.setSelected(!splittingTagsEnabled.isSelected());
            updateComponents();
        });
        panel.add(splittingTagsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        splittingTags = new JTextField(30);
        panel.add(splittingTags, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var ignoreTagsLabel = new LabelButton("Ignore Tags:");
        panel.add(ignoreTagsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        ignoreTagsEnabled = new JCheckBox();
        ignoreTagsEnabled.addActionListener(e -> updateComponents());
        ignoreTagsLabel.addActionListener(e -> {
            ignoreTagsEnabled.setSelected(!ignoreTagsEnabled.isSelected());
            updateComponents();
        });
        panel.add(ignoreTagsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        ignoreTags = new JTextField(30);
        panel.add(ignoreTags, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // The label instance is not kept, and no listener is attached, because this row has no
        // enable checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the mapper objects themselves. The custom renderer below decides how
        // each one is displayed, since the default renderer would show the result of toString.
        resultFormat = new JComboBox<>(TranslateTextNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        // Advancing gridy after the last row has no visible effect, because nothing else is added
        // to the panel.
        constraints.gridy++;

        return panel;
    }

    /**
     * Derives each value control's enabled state from its paired checkbox. For example, clearing
     * formalityEnabled greys out the formality combo box but keeps its selection. The checkboxes
     * themselves are never disabled, and the text input, target language and result format are not
     * touched, so they remain editable. Listeners call this method after every toggle, and loading
     * calls it once at the end.
     */
    private void updateComponents() {
        sourceLang.setEnabled(sourceLangEnabled.isSelected());
        context.setEnabled(contextEnabled.isSelected());
        showBilledCharacters.setEnabled(showBilledCharactersEnabled.isSelected());
        splitSentences.setEnabled(splitSentencesEnabled.isSelected());
        preserveFormatting.setEnabled(preserveFormattingEnabled.isSelected());
        formality.setEnabled(formalityEnabled.isSelected());
        modelType.setEnabled(modelTypeEnabled.isSelected());
        glossaryId.setEnabled(glossaryIdEnabled.isSelected());
        tagHandling.setEnabled(tagHandlingEnabled.isSelected());
        outlineDetection.setEnabled(outlineDetectionEnabled.isSelected());
        nonSplittingTags.setEnabled(nonSplittingTagsEnabled.isSelected());
        splittingTags.setEnabled(splittingTagsEnabled.isSelected());
        ignoreTags.setEnabled(ignoreTagsEnabled.isSelected());
    }

    /**
     * Copies every control into nodeSettings, including values whose enable flag is off, so
     * disabled entries survive a save and reload. The combo box items are cast to String because
     * they were built from String arrays. Validation runs before anything is written to the output
     * settings. An InvalidSettingsException from it therefore leaves the output untouched and
     * propagates to the framework, although nodeSettings has already been overwritten.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The text values are passed exactly as the input returns them.
        nodeSettings.text(text.getValues());
        nodeSettings.sourceLang((String) sourceLang.getSelectedItem());
        nodeSettings.sourceLangEnabled(sourceLangEnabled.isSelected());
        nodeSettings.targetLang((String) targetLang.getSelectedItem());
        nodeSettings.context(context.getText());
        nodeSettings.contextEnabled(contextEnabled.isSelected());
        nodeSettings.showBilledCharacters(showBilledCharacters.isSelected());
        nodeSettings.showBilledCharactersEnabled(showBilledCharactersEnabled.isSelected());
        nodeSettings.splitSentences((String) splitSentences.getSelectedItem());
        nodeSettings.splitSentencesEnabled(splitSentencesEnabled.isSelected());
        nodeSettings.preserveFormatting((String) preserveFormatting.getSelectedItem());
        nodeSettings.preserveFormattingEnabled(preserveFormattingEnabled.isSelected());
        nodeSettings.formality((String) formality.getSelectedItem());
        nodeSettings.formalityEnabled(formalityEnabled.isSelected());
        nodeSettings.modelType((String) modelType.getSelectedItem());
        nodeSettings.modelTypeEnabled(modelTypeEnabled.isSelected());
        nodeSettings.glossaryId(glossaryId.getText());
        nodeSettings.glossaryIdEnabled(glossaryIdEnabled.isSelected());
        nodeSettings.tagHandling((String) tagHandling.getSelectedItem());
        nodeSettings.tagHandlingEnabled(tagHandlingEnabled.isSelected());
        nodeSettings.outlineDetection((String) outlineDetection.getSelectedItem());
        nodeSettings.outlineDetectionEnabled(outlineDetectionEnabled.isSelected());
        nodeSettings.nonSplittingTags(nonSplittingTags.getText());
        nodeSettings.nonSplittingTagsEnabled(nonSplittingTagsEnabled.isSelected());
        nodeSettings.splittingTags(splittingTags.getText());
        nodeSettings.splittingTagsEnabled(splittingTagsEnabled.isSelected());
        nodeSettings.ignoreTags(ignoreTags.getText());
        nodeSettings.ignoreTagsEnabled(ignoreTagsEnabled.isSelected());
        // Result format is stored by the identifier of the selected mapper, not by the mapper
        // object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation sees the complete new state, because every field above was set before this
        // call.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills nodeSettings from the stored settings first, then pushes each value and flag into its
     * control. A NotConfigurableException can only come from the loading step, since the setters
     * that follow declare none. The port specs are not consulted.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        text.setValues(nodeSettings.text());
        // For these non-editable combo boxes, setSelectedItem ignores a value that is not in the
        // list. In that case the previous selection stays shown instead of the stored value.
        sourceLang.setSelectedItem(nodeSettings.sourceLang());
        // Setting the checkbox here fires no ActionListener, so the paired combo box keeps its old
        // enabled state until updateComponents runs below.
        sourceLangEnabled.setSelected(nodeSettings.sourceLangEnabled());
        targetLang.setSelectedItem(nodeSettings.targetLang());
        context.setText(nodeSettings.context());
        contextEnabled.setSelected(nodeSettings.contextEnabled());
        showBilledCharacters.setSelected(nodeSettings.showBilledCharacters());
        showBilledCharactersEnabled.setSelected(nodeSettings.showBilledCharactersEnabled());
        splitSentences.setSelectedItem(nodeSettings.splitSentences());
        splitSentencesEnabled.setSelected(nodeSettings.splitSentencesEnabled());
        preserveFormatting.setSelectedItem(nodeSettings.preserveFormatting());
        preserveFormattingEnabled.setSelected(nodeSettings.preserveFormattingEnabled());
        formality.setSelectedItem(nodeSettings.formality());
        formalityEnabled.setSelected(nodeSettings.formalityEnabled());
        modelType.setSelectedItem(nodeSettings.modelType());
        modelTypeEnabled.setSelected(nodeSettings.modelTypeEnabled());
        glossaryId.setText(nodeSettings.glossaryId());
        glossaryIdEnabled.setSelected(nodeSettings.glossaryIdEnabled());
        tagHandling.setSelectedItem(nodeSettings.tagHandling());
        tagHandlingEnabled.setSelected(nodeSettings.tagHandlingEnabled());
        outlineDetection.setSelectedItem(nodeSettings.outlineDetection());
        outlineDetectionEnabled.setSelected(nodeSettings.outlineDetectionEnabled());
        nonSplittingTags.setText(nodeSettings.nonSplittingTags());
        nonSplittingTagsEnabled.setSelected(nodeSettings.nonSplittingTagsEnabled());
        splittingTags.setText(nodeSettings.splittingTags());
        splittingTagsEnabled.setSelected(nodeSettings.splittingTagsEnabled());
        ignoreTags.setText(nodeSettings.ignoreTags());
        ignoreTagsEnabled.setSelected(nodeSettings.ignoreTagsEnabled());
        // The mapper returned here is located in the combo box list through equals. If it matches
        // none of the entries, the selection does not change.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Required last. Every checkbox was set programmatically above without triggering its
        // listener, so this call makes the enabled states of all value controls match the loaded
        // flags.
        updateComponents();
    }
}
